package com.bradevio.ee.vpan.user;

/*
 * 个人信息
 */

public class UserInfo {

}
