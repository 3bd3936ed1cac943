package com.fr.fs.schedule.entry;

public class FolderEntry {
}
