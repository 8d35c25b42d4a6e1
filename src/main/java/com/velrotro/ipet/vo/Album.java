/*
 * An immutable value that LocalService.MusicAlbumList builds from the first song found for each
 * album name; AlbumAdapter decodes picture each time it draws a row.
 */
package com.velrotro.ipet.vo;

/**
 * One album of the phone's music library.
 */
public class Album {

	private String name;
	private String singerName;
	/** Path of the album art, or null when the album has none. */
	private String picture;

	public Album(String name, String singerName, String picture) {
		this.name = name;
		this.singerName = singerName;
		this.picture = picture;
	}

	public String getName() {
		return name;
	}

	public String getSingerName() {
		return singerName;
	}

	public String getPicture() {
		return picture;
	}
}
