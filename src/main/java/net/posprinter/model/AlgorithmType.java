package net.posprinter.model;

/**
 * How a picture becomes black and white: None cuts each pixel's grey at 128, Threshold at the
 * picture's mean grey, Dithered spreads each pixel's error to its neighbours (Floyd-Steinberg).
 */
public enum AlgorithmType {
    None,
    Threshold,
    Dithered
}
