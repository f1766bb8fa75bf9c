package com.obteria.macyandlarry.api.parser;

/**
 * 预习作业内容，格式同在线作答：{"content": 说明, "url": 预习页地址, ...}
 */
public class DetailContentParser extends RemindContentParser {
}
