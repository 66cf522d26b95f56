package com.activity;

public class DataHelper  {
}
