package com.obteria.macyandlarry.homework;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.spi.CharsetProvider;
import java.util.Collections;
import java.util.Iterator;

/**
 * Android (ICU) matches charset names loosely, ignoring case, '-' and '_', so the app's "utf_8"
 * (ResDescriptionParser) names UTF-8 there; the JVM under Robolectric does not. Registered through
 * META-INF/services for the tests.
 */
public class AndroidCharsetNames extends CharsetProvider {

    @Override
    public Iterator<Charset> charsets() {
        return Collections.<Charset>emptyList().iterator();
    }

    @Override
    public Charset charsetForName(String name) {
        return name.replaceAll("[-_ ]", "").equalsIgnoreCase("utf8") ? StandardCharsets.UTF_8 : null;
    }
}
