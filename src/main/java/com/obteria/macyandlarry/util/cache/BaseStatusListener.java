package com.obteria.macyandlarry.util.cache;

public interface BaseStatusListener {
}
