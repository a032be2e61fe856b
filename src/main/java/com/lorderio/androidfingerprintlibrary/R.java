package com.lorderio.androidfingerprintlibrary;

public final class R
{
}
