package com.dm.codelib.download;

/**
 * What a download URL answers: file name, size in bytes ("-1" unknown) and format (extension).
 */
public class HttpFileInfo {
	private String name;
	/**
	 * The size is kept as text, so parse it before doing arithmetic and check for "-1" first.
	 */
	private String size;
	private String format;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}
}
