package com.obteria.macyandlarry.business.event;

/**
 * 已打开过同步学习面板时，重新打开客服页面前发出
 */
public class SyncLearnEvent {
}
