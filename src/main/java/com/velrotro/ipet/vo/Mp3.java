/*
 * An immutable value filled from one MediaStore row. name drives the letter grouping and title
 * order, url is the file path handed to MediaPlayer, and pictureID finds the art through
 * LocalService.getAlbumArt. The text fields are never null when LocalService builds them.
 */
package com.velrotro.ipet.vo;

/**
 * One song of the phone's music library.
 */
public class Mp3 {

	private String name;
	private String albumName;
	private String singerName;
	private String url;
	/** The MediaStore album id, which finds the album art. */
	private int pictureID;
	/** Length in milliseconds. */
	private int duration;

	public Mp3(String name, String albumName, String singerName, String url, int pictureID,
			int duration) {
		this.name = name;
		this.albumName = albumName;
		this.singerName = singerName;
		this.url = url;
		this.pictureID = pictureID;
		this.duration = duration;
	}

	public String getName() {
		return name;
	}

	public String getAlbumName() {
		return albumName;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getUrl() {
		return url;
	}

	public int getPictureID() {
		return pictureID;
	}

	public int getDuration() {
		return duration;
	}
}
