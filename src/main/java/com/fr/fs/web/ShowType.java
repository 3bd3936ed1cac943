package com.fr.fs.web;

public class ShowType {
}
