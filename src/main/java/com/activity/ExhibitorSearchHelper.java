package com.activity;

public class ExhibitorSearchHelper  {
}
