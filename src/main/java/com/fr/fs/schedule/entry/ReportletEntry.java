package com.fr.fs.schedule.entry;

public class ReportletEntry {
}
