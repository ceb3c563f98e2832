package com.bigkoo.pickerview.model;

/**
 * Stand-in for Android-PickerView: an item that gives the text the picker shows for it (other
 * items are shown by toString()).
 */
public interface IPickerViewData {

    String getPickerViewText();
}
