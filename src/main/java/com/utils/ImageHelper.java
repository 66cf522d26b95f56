package com.utils;

public class ImageHelper  {
}
