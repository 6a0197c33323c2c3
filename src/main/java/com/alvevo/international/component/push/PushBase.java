package com.alvevo.international.component.push;

/**
 * Push 总接口
 */

public abstract class PushBase {
}
