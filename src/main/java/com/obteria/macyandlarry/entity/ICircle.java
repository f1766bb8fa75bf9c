/*
 * Contract for items shown in a circle: each must supply its submit id as a String.
 */
package com.obteria.macyandlarry.entity;

/**
 * 圈子中的一条内容
 */
public interface ICircle {
    String getSubmitId();
}
