/*
 * Applies changes from the style editor. Each change goes to the reader view with a
 * ModeChangeRunnable as its follow-up, and a color change also becomes the owner's tool color.
 */
package com.rendavan.iannotate.fragment;

import com.rendavan.iannotate.util.DebugLog;
import com.rendavan.iannotate.view.IAStyleEditerView;

// 样式属性变化监听器
final class StylePropertyListener implements com.rendavan.iannotate.view.StylePropertyListener {
    final PdfFragment2 owner;
    StylePropertyListener(PdfFragment2 owner) {
        this.owner = owner;
    }
    @Override
    public final void onStylePropertyChanged(IAStyleEditerView.Style property, Object value) {
        DebugLog.logError();
        // 更新样式
        owner.readerView.updateStyle(property, value, new ModeChangeRunnable(this));
        // 根据属性类型进行特殊处理
        switch (property) {
            // For Color the value must be an Integer, or the cast throws ClassCastException.
            case Color:
                // 应用颜色变化
                PdfFragment2.setToolColor(owner, (Integer) value);
                break;
            // Every other property is handled only by updateStyle above.
            default:
                break;
        }
    }
}
