package com.obnofen.internal.driver.view;

import javax.microedition.khronos.opengles.GL10;

/**
 * 每帧绘制前后的模板回调，operatorType为0（无操作）、1（移动）或2（缩放）
 */
public interface RendererDrawTemplet {

    void beforeMapRefresh(int operatorType);

    void afterMapRefresh(int operatorType);

    void refreshShaderView(GL10 gl);
}
