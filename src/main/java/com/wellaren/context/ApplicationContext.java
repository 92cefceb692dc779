/*
 * Creates, once per process and before any screen, the shared objects that screens reach by
 * casting the Application: image loading, settings, stored credentials and the forum client.
 */
package com.wellaren.context;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.wellaren.remote.forum.ForumSessionManager;

/**
 * The app's shared state: settings, stored credentials and the forum session.
 */
public class ApplicationContext extends Application {
	public Settings settings;
	public CredentialStore credentialStore;
	public ForumSessionManager forumSessionManager;

	@Override
	public void onCreate() {
		super.onCreate();
		// Fresco runs Java-only, without its native libraries.
		Fresco.initialize(this, ImagePipelineConfig.newBuilder(this).setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
				.setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER).experiment().setNativeCodeDisabled(true).build(), null, false);
		settings = new Settings(this);
		credentialStore = new CredentialStore(this);
		// Built after settings and keeps that same Settings object, so later changes to forumUrl,
		// such as the tests make, reach every following call.
		forumSessionManager = new ForumSessionManager(settings);
	}
}
