package com.alnora.scqcs.happytour.utils;

/**
 * 景点类型, FileHandler 的过滤表以类型号 (字符串) 为键保存它
 */
public class SpotType {
}
