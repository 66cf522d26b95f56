package com.model;

public class ExhibitorModel  {
}
