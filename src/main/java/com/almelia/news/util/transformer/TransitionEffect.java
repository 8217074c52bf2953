/*
 * Page transition effect styles as plain constants with no behaviour attached.
 */
package com.almelia.news.util.transformer;

public enum TransitionEffect {
    Default,
    Alpha,
    Rotate,
    Cube,
    Flip,
    Accordion,
    ZoomFade,
    Fade,
    ZoomCenter,
    ZoomStack,
    Stack,
    Depth,
    Zoom,
    ZoomOut,
    Parallax,
    Gallery
}
