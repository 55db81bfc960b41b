package com.bralerix.widget.christmas;

import android.view.View;

import com.mittit.coolkeyboard.emoji.R;

import java.util.Random;

import org.a.b.b.e_2;
import org.a.b.b.f;
import org.a.c.l;
import org.a.d.b_2;
import org.a.d.c_2;
import org.a.d.g;
import org.a.d.m;

/**
 * Converts between pixels and meters at 20 px per meter: a 400 px wide view is 20 m.
 */
public class GiftPhysics {
    private m world;
    /**
     * Fixed 1/30 s per step, independent of actual frame time.
     */
    private float timeStep = 1 / 30f;
    private int velocityIterations = 5;
    private int positionIterations = 20;
    private int width, height;

    // Used for random launch vectors when dropping gifts
    private final Random random = new Random();

    private float friction = 0.5f;

    private org.a.d.a_2 topWall, bottomWall, leftWall, rightWall;
    private float pixelsPerMeter = 20;
    private boolean leftToRight = false;

    public GiftPhysics(float density) {
        this.friction = density;
    }

    private void createTopAndBottomWalls() {
        b_2 groundBodyDef = new b_2();
        groundBodyDef.a = c_2.STATIC;

        // Define the ground box shape.
        e_2 groundBox = new e_2();
        // Wall spans the view's width in meters.
        groundBox.a(toMeters(width), 1.0f);

        g groundFixtureDef = new g();
        groundFixtureDef.a = groundBox;
        groundFixtureDef.e = friction;
        groundFixtureDef.c = 0.8f;
        groundFixtureDef.d = 0.5f;

        // Create the top and bottom of the walls
        groundBodyDef.c.a(0, -1);
        topWall = world.a(groundBodyDef);
        topWall.a(groundFixtureDef);

        // Placed 1 m past the bottom edge, mirroring the top wall at -1, so the walls sit just
        // outside the visible area.
        groundBodyDef.c.a(0, toMeters(height) + 1.0f);
        bottomWall = world.a(groundBodyDef);
        bottomWall.a(groundFixtureDef);
    }

    private void createLeftAndRightWalls() {
        b_2 groundBodyDef = new b_2();
        groundBodyDef.a = c_2.STATIC;

        // Define the ground box shape.
        e_2 groundBox = new e_2();
        groundBox.a(1.0f, toMeters(height));

        g groundFixtureDef = new g();
        groundFixtureDef.a = groundBox;
        groundFixtureDef.e = friction;
        groundFixtureDef.c = 0.8f;
        groundFixtureDef.d = 0.5f;

        // Create the left and right walls
        groundBodyDef.c.a(-1, 0);
        leftWall = world.a(groundBodyDef);
        leftWall.a(groundFixtureDef);

        // Mirrors the left wall at -1: 1 m past the right edge.
        groundBodyDef.c.a(toMeters(width) + 1.0f, 0);
        rightWall = world.a(groundBodyDef);
        rightWall.a(groundFixtureDef);
    }

    public float toMeters(float value) {
        return value / pixelsPerMeter;
    }

    public void initWorld() {
        if (world == null) {
            // Positive y points down in view coordinates, so gifts fall toward the bottom.
            l gravity = new l(0, 10.0f);
            world = new m(gravity);
        } else {
            // Runs on every layout; the world is created once and only the walls are rebuilt from
            // the current size.
            world.a(bottomWall);
            world.a(topWall);
            world.a(leftWall);
            world.a(rightWall);
        }
        createTopAndBottomWalls();
        createLeftAndRightWalls();
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void launchGift(View view, boolean leftToRight) {
        b_2 bodyDef = new b_2();
        bodyDef.a = c_2.DYNAMIC;
        // Radius comes from the width alone; the view's height is not considered.
        f shape = createCircleShape(toMeters(view.getWidth() / 2));

        if (leftToRight) {
            // Mirrors the start x: width 1000, x 100, view width 50 gives a center at 875 px, or
            // 43.75 m.
            bodyDef.c.a(toMeters(width - (view.getX() + view.getWidth() / 2)),
                    toMeters(view.getY() + view.getHeight() / 2));
        } else {
            bodyDef.c.a(toMeters(view.getX() + view.getWidth() / 2),
                    toMeters(view.getY() + view.getHeight() / 2));
        }

        g fixtureDef = new g();
        fixtureDef.a = shape;
        fixtureDef.e = friction;
        fixtureDef.c = 0.8f;
        fixtureDef.d = 0.5f;

        org.a.d.a_2 body = world.a(bodyDef);
        body.a(fixtureDef);
        // The tag is the only link from view to body; hasBody and GiftView rely on it.
        view.setTag(R.id.collision_body_view_tag, body);

        // Random initial push, horizontally away from the side the gift starts on
        if (leftToRight) {
            body.a(new l(-random.nextFloat() * 10 - 5, random.nextFloat() * 10));
        } else {
            body.a(new l(random.nextFloat() * 10 + 5, random.nextFloat() * 10));
        }
    }

    public boolean hasBody(View view) {
        org.a.d.a_2 body = (org.a.d.a_2) view.getTag(R.id.collision_body_view_tag);
        return body != null;
    }

    public float toPixels(float value) {
        return value * pixelsPerMeter;
    }

    public void step() {
        if (world != null) {
            world.a(timeStep, velocityIterations, positionIterations);
        }
    }

    public void dropGift(View view) {
        launchGift(view, leftToRight);
        // Alternates sides for successive gifts.
        leftToRight = !leftToRight;
    }

    public float toDegrees(float angle) {
        return angle / 3.14f * 180;
    }

    public void removeBody(View view) {
        // Views never launched have no tag and are skipped.
        if (hasBody(view)) {
            org.a.d.a_2 body = (org.a.d.a_2) view.getTag(R.id.collision_body_view_tag);
            world.a(body);
        }
    }

    private f createCircleShape(float radius) {
        org.a.b.b.b_2 shape = new org.a.b.b.b_2();
        shape.a(radius);
        return shape;
    }
}
