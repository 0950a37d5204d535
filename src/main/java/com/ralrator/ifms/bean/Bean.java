/*
 * EventBus message carrying only an event name; Lombok supplies accessors, equality and both
 * constructors.
 */
package com.ralrator.ifms.bean;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * EventBus 消息，name 为事件名（如 "跳转"、"刷新"）
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Bean {
    private String name;
}
