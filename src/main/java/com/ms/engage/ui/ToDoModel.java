package com.ms.engage.ui;

/**
 * Marks the rows of the to-do list: a to-do item or a priority header.
 */
public interface ToDoModel {
}
