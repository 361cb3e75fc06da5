package com.lanronor.safewomen.model.bean;

/**
 * The answer of the tacit login (accordLogin); the app reads nothing from it.
 */
public class AccordLoginBean {
}
