// Stand-in for the Slyce SDK's SlyceImages: the images of a recognised product (the stand-in recognises none).
package com.slyce.sdk.api;

public class SlyceImages {
}
