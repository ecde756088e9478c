/*
 * Declares one no-argument, no-result method, setHeaderDecorator, for implementing types to
 * provide.
 */
package com.ms.engage.ui;

interface HeaderDecoratable {
    void setHeaderDecorator();
}
