package com.ixlerel.model;

public interface IxlerelModel{
	//empty interface
}
