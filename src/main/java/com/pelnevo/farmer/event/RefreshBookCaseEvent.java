package com.pelnevo.farmer.event;

/**
 * description：刷新书架事件
 */
public class RefreshBookCaseEvent {
}
