package com.telmebex.upload;

/**
 * Same constants as Constant.
 */
public class UploadConstants extends Constant
{
}
