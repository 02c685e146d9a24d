package com.dalrolix.water.callback;

public interface OnCityChooseListener {

}
