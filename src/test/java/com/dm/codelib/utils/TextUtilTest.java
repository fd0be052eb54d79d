package com.dm.codelib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TextUtilTest {

	@Test
	public void urlEncoderEncodesSpacesAndNonAsciiAndKeepsDelimiters() {
		assertEquals("http://h:80/a%20b/%E4%B8%8B%E8%BD%BD.apk?x=1&y=%25",
				TextUtil.DmURLEncoder("http://h:80/a b/下载.apk?x=1&y=%25"));
		assertFalse(TextUtil.notNull(" \t"));
	}
}
