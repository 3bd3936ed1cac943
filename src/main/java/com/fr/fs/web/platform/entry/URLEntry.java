package com.fr.fs.web.platform.entry;

public class URLEntry {
}
