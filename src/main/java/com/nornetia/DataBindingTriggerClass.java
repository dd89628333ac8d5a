package com.nornetia;

/**
 * Just to trigger the generation of databinding classes
 */
public class DataBindingTriggerClass {}
