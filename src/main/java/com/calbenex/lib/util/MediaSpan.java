/*
 * A span for clickable text that plays audio from a URL. Each click resets a lazily created
 * MediaPlayer, loads the URL, prepares it synchronously and starts playback, ignoring any failure.
 * Only the URL is written to a Parcel and read back from one.
 */
package com.calbenex.lib.util;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.style.ClickableSpan;
import android.view.View;

public class MediaSpan extends ClickableSpan implements ParcelableSpan {
	private String url;
	private MediaPlayer player;

	public MediaSpan() {
	}

	public MediaSpan(String url) {
		this.url = url;
	}

	public MediaSpan(Parcel src) {
		url = src.readString();
	}

	private void play() {
		try {
			if (player == null) {
				player = new MediaPlayer();
			}
			// reset lets the same player load the URL again on every click.
			player.reset();
			player.setDataSource(url);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare blocks the calling thread until the source is ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			// ignore
		}
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public int getSpanTypeId() {
		return getSpanTypeIdInternal();
	}

	/**
	 * The framework's hidden ParcelableSpan hook, which getSpanTypeId hands on to.
	 */
	public int getSpanTypeIdInternal() {
		return 0;
	}

	@Override
	public void onClick(View widget) {
		widget.getContext();
		System.out.println("mediaUrl:" + url);
		play();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		writeToParcelInternal(dest, flags);
	}

	/**
	 * The framework's hidden ParcelableSpan hook, which writeToParcel hands on to.
	 */
	public void writeToParcelInternal(Parcel dest, int flags) {
		dest.writeString(url);
	}
}
