package com.cyroria.datatype;

/**
 * A folder of pictures on the device, shown in the photo picker with one of its images as the
 * thumbnail.
 */
public class ImageFolder {

	private String folderName;
	private String folderPath;
	/**
	 * The path of the one picture used as the folder's thumbnail, not the folder's path.
	 */
	private String imagePath;

	public String getFolderName() {
		return folderName;
	}

	public void setFolderName(String folderName) {
		this.folderName = folderName;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
