package com.obnofen.api.maps;

/**
 * 地图SDK异常，携带可读的错误信息
 */
public class MapException extends Exception {

    private static final long serialVersionUID = 1L;

    public MapException(String message) {
        super(message);
    }
}
