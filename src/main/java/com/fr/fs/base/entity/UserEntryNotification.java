package com.fr.fs.base.entity;

public class UserEntryNotification {
}
