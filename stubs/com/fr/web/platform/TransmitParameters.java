package com.fr.web.platform;

public class TransmitParameters {
}
