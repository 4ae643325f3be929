package com.dalrivia.didi.bean;

/*
 * 品牌实体类
 */
public class PinPaiInfo {
}
