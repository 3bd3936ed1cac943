package com.fr.fs.basic;

/**
 * 平台登录的设置; 本模块不读其中的值
 */
public class LoginConfig {
}
