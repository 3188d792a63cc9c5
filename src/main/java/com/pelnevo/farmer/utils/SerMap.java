/*
 * Wraps a HashMap from String to Integer in a Serializable holder, so the whole map can travel as
 * one Intent extra.
 */
package com.pelnevo.farmer.utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * description：可序列化的 Map，用于 Intent 传递班级名称和班级 id
 */
public class SerMap implements Serializable {
    private HashMap<String, Integer> map;

    public HashMap<String, Integer> getMap() {
        return map;
    }

    public void setMap(HashMap<String, Integer> map) {
        this.map = map;
    }
}
