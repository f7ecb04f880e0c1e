package com.ixlerel.model;

import java.util.ArrayList;

/**
 * the list that store model objects 
 * @param <T> IxlerelModel's implemeted class
 */
public class ModelList<T extends IxlerelModel> extends ArrayList<T> implements IxlerelModel {
	
}
