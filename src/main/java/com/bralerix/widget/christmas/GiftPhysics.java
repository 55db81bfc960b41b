/*
 * Runs a JBox2D world in which each gift view becomes a circular dynamic body that falls inside
 * four static walls framing the view area. The caller sets the pixel size with setSize, then calls
 * initWorld to build or rebuild the walls, then launches views; each view keeps its body in a view
 * tag. step advances the world by a fixed 1/30 s, and values convert at 20 pixels per meter.
 */
package com.bralerix.widget.christmas;

import android.view.View;

import com.mittit.coolkeyboard.emoji.R;

import java.util.Random;

import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;

public class GiftPhysics {
    private World world;
    private float timeStep = 1 / 30f;
    private int velocityIterations = 5;
    private int positionIterations = 20;
    private int width, height;

    // Used for random launch vectors when dropping gifts
    private final Random random = new Random();

    /**
     * Set from the constructor argument and used as the density of every wall and gift fixture;
     * fixture friction is always 0.8.
     */
    private float friction = 0.5f;

    private org.jbox2d.dynamics.Body topWall, bottomWall, leftWall, rightWall;
    private float pixelsPerMeter = 20;
    private boolean leftToRight = false;

    public GiftPhysics(float density) {
        this.friction = density;
    }

    private void createTopAndBottomWalls() {
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyType.STATIC;

        // Define the ground box shape.
        PolygonShape groundBox = new PolygonShape();
        // setAsBox takes half-extents, so this box is 2 m tall and spans x from minus to plus the
        // view width, covering the whole width.
        groundBox.setAsBox(toMeters(width), 1.0f);

        FixtureDef groundFixtureDef = new FixtureDef();
        groundFixtureDef.shape = groundBox;
        groundFixtureDef.density = friction;
        groundFixtureDef.friction = 0.8f;
        groundFixtureDef.restitution = 0.5f;

        // Create the top and bottom of the walls
        groundBodyDef.position.set(0, -1);
        topWall = world.createBody(groundBodyDef);
        topWall.createFixture(groundFixtureDef);

        groundBodyDef.position.set(0, toMeters(height) + 1.0f);
        bottomWall = world.createBody(groundBodyDef);
        bottomWall.createFixture(groundFixtureDef);
    }

    private void createLeftAndRightWalls() {
        BodyDef groundBodyDef = new BodyDef();
        groundBodyDef.type = BodyType.STATIC;

        // Define the ground box shape.
        PolygonShape groundBox = new PolygonShape();
        groundBox.setAsBox(1.0f, toMeters(height));

        FixtureDef groundFixtureDef = new FixtureDef();
        groundFixtureDef.shape = groundBox;
        groundFixtureDef.density = friction;
        groundFixtureDef.friction = 0.8f;
        groundFixtureDef.restitution = 0.5f;

        // Create the left and right walls
        groundBodyDef.position.set(-1, 0);
        leftWall = world.createBody(groundBodyDef);
        leftWall.createFixture(groundFixtureDef);

        // With the left wall centred at x = -1 and this one 1 m past the width, the inner faces
        // sit at 0 and the view width, e.g. 0 and 20 m for a 400 px view.
        groundBodyDef.position.set(toMeters(width) + 1.0f, 0);
        rightWall = world.createBody(groundBodyDef);
        rightWall.createFixture(groundFixtureDef);
    }

    public float toMeters(float value) {
        return value / pixelsPerMeter;
    }

    /**
     * Must run after setSize, since the walls are sized from width and height; on a repeat call
     * the old walls are destroyed and rebuilt for the current size, while gift bodies already in
     * the world stay.
     */
    public void initWorld() {
        if (world == null) {
            // Positive y points down, as in view coordinates, so gifts fall toward the bottom.
            Vec2 gravity = new Vec2(0, 10.0f);
            world = new World(gravity);
        } else {
            world.destroyBody(bottomWall);
            world.destroyBody(topWall);
            world.destroyBody(leftWall);
            world.destroyBody(rightWall);
        }
        createTopAndBottomWalls();
        createLeftAndRightWalls();
    }

    public void setSize(int w, int h) {
        width = w;
        height = h;
    }

    public void launchGift(View view, boolean leftToRight) {
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        Shape shape = createCircleShape(toMeters(view.getWidth() / 2));

        if (leftToRight) {
            // Mirrors the view's centre across the width: a 100 px view at x = 0 in a 400 px area
            // has centre 50 px and starts at 350 px, which is 17.5 m.
            bodyDef.position.set(toMeters(width - (view.getX() + view.getWidth() / 2)),
                    toMeters(view.getY() + view.getHeight() / 2));
        } else {
            bodyDef.position.set(toMeters(view.getX() + view.getWidth() / 2),
                    toMeters(view.getY() + view.getHeight() / 2));
        }

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = friction;
        fixtureDef.friction = 0.8f;
        fixtureDef.restitution = 0.5f;

        org.jbox2d.dynamics.Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef);
        view.setTag(R.id.collision_body_view_tag, body);

        // Random initial push, horizontally away from the side the gift starts on
        if (leftToRight) {
            // Horizontal speed lies between 5 and 15 m/s, leftward here and rightward below;
            // vertical speed lies between 0 and 10 m/s, so downward or none.
            body.setLinearVelocity(new Vec2(-random.nextFloat() * 10 - 5, random.nextFloat() * 10));
        } else {
            body.setLinearVelocity(new Vec2(random.nextFloat() * 10 + 5, random.nextFloat() * 10));
        }
    }

    public boolean hasBody(View view) {
        org.jbox2d.dynamics.Body body = (org.jbox2d.dynamics.Body) view.getTag(R.id.collision_body_view_tag);
        return body != null;
    }

    public float toPixels(float value) {
        return value * pixelsPerMeter;
    }

    public void step() {
        if (world != null) {
            world.step(timeStep, velocityIterations, positionIterations);
        }
    }

    public void dropGift(View view) {
        launchGift(view, leftToRight);
        // Flipping after each launch alternates sides: the first gift starts at its own position,
        // the second mirrored, and so on.
        leftToRight = !leftToRight;
    }

    public float toDegrees(float angle) {
        return angle / 3.14f * 180;
    }

    /**
     * The tag is cleared after the body is destroyed, so a second call for the same view does
     * nothing.
     */
    public void removeBody(View view) {
        if (hasBody(view)) {
            org.jbox2d.dynamics.Body body = (org.jbox2d.dynamics.Body) view.getTag(R.id.collision_body_view_tag);
            world.destroyBody(body);
            view.setTag(R.id.collision_body_view_tag, null);
        }
    }

    private Shape createCircleShape(float radius) {
        org.jbox2d.collision.shapes.CircleShape shape = new org.jbox2d.collision.shapes.CircleShape();
        shape.setRadius(radius);
        return shape;
    }
}
