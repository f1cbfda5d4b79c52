package com.solroren.sw.core.numpad;

public class NumPad { public static class Builder{} public static class NumPadSelectedData<T>{} public interface LifeCycleCallback{} public interface Calculatable{} public interface OnDoneListener{} public interface OnDismissListener{} }
