// LightAPI stand-in: no registry serves it. The world keeps its light blocks.
package ru.beykerykt.lightapi;

public enum LightType {
    BLOCK
}
