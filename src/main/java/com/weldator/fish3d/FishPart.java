/*
 * Swings one node side to side by driving its Y rotation along a sine wave, one step per animate
 * call. Base amplitude and speed keep the unscaled values, and applyScale derives the working ones
 * from them.
 */
package com.weldator.fish3d;

import com.engine3d.core.Node;
import com.engine3d.types.Vector3f;

class FishPart
{
    FishPart(final ModelFish parent, final Node node, final Vector3f offset, final float amplitude, final float speed)
    {
        fish = parent;
        this.node = node;
        baseAmplitude = amplitude;
        this.amplitude = amplitude;
        this.node.position().setAllFrom(offset);
        phase = 0.0f;
        baseSpeed = speed;
        this.speed = speed;
        currentOffset = 0.0f;
        lastOffset = 0.0f;
    }

    final void animate() {   
        currentOffset = (float) (amplitude * Math.sin((phase * Math.PI) / 180.0));       
        // Adding only the change since the last call keeps any Y rotation set elsewhere.
        node.rotation().y += currentOffset - lastOffset;       
        lastOffset = currentOffset;
        phase = (phase + speed) % 360;
    }

    final void scaleSpeed(final float factor) {    
        baseSpeed *= factor;    
        // This drops any streamline factor until applyScale runs again.
        speed = baseSpeed;
    }
    
    final void applyScale(final float streamline)
    {   
        // The fish's root model node is never rescaled.
        if (node != fish.model)
        {
            // Above 1 the amplitude grows half as fast: streamline 3 gives (3-1)*0.5+1 = 2, while
            // 0.5 stays 0.5.
            final float amplitudeScale = streamline > 1.0f ? (streamline - 1.0f) * 0.5f + 1.0f : streamline;
            amplitude = amplitudeScale * baseAmplitude;
            speed = baseSpeed * streamline;
        }
    }

    private float amplitude;
    private float speed;
    private float baseAmplitude;
    private float baseSpeed;
    private float phase;
    private float currentOffset;
    private float lastOffset;

    private Node node;
    final ModelFish fish;
}
