/*
 * Keeps a jbox2d World with four static walls around the view area and one dynamic circle body per
 * view. Pixels convert to meters at 20 px per meter, and gravity points along positive y, as
 * screen y does. Each body is stored on its view under a tag that hasBody, removeBody and the
 * caller's draw loop read. initWorld must run before addBody because it creates the World, and
 * setSize should come before it so that the walls fit. step advances the simulation by a fixed
 * 1/30 s.
 */
package com.bralerix.widget.pumpkin;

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

/**
 * 世界容器
 */
public class PhysicsWorld {
    private World world;
    /**
     * Fixed simulation step: 30 steps make one simulated second.
     */
    private float timeStep = 1.f / 30.f;
    private int worldWidth;
    private int worldHeight;
    /**
     * Solver iterations per step passed to World.step; more iterations cost time but let bodies
     * overlap less.
     */
    private int velocityIterations = 5;
    private int positionIterations = 20;
    /**
     * A 1080 px wide view is 54 m across.
     */
    private float pixelsPerMeter = 20.0f;
    /**
     * Replaced by the constructor argument and used as the density of every wall and body fixture.
     */
    private float density = 0.5f;
    private org.jbox2d.dynamics.Body leftWall;
    private org.jbox2d.dynamics.Body bottomWall;
    private org.jbox2d.dynamics.Body rightWall;
    private org.jbox2d.dynamics.Body topWall;
    private final Random random = new Random();
    /**
     * Flipped after each addBodyAlternating, so views alternate between being mirrored and not.
     */
    private boolean spawnFromLeft = false;

    public PhysicsWorld(float density) {
        this.density = density;
    }

    private void createHorizontalWalls() {
        // Create a static body for the walls
        BodyDef bd = new BodyDef();
        bd.type = BodyType.STATIC;

        // Define the shape of the top and bottom walls
        PolygonShape upperWallShape = new PolygonShape();
        // setAsBox takes half extents: centred at x 0, the box spans from -width to +width and is
        // 2 m tall.
        upperWallShape.setAsBox(toMeters(worldWidth), 1.0f);

        // Define the fixture of the top wall
        FixtureDef upperWallFixtureDef = new FixtureDef();
        upperWallFixtureDef.shape = upperWallShape;
        upperWallFixtureDef.density = density;
        upperWallFixtureDef.friction = 0.8f;
        upperWallFixtureDef.restitution = 0.5f;

        // Create the top wall and it's fixture
        bd.position.set(0f, -1.0f);
        topWall = world.createBody(bd);
        topWall.createFixture(upperWallFixtureDef);

        // Create the bottom wall and it's fixture
        bd.position.set(0f, toMeters(worldHeight) + 1.0f);
        // The same BodyDef and FixtureDef serve both walls; only the position changes between
        // createBody calls.
        bottomWall = world.createBody(bd);
        bottomWall.createFixture(upperWallFixtureDef);
    }

    private Shape createCircleShape(float radius) {
        org.jbox2d.collision.shapes.CircleShape circle = new org.jbox2d.collision.shapes.CircleShape();
        circle.setRadius(radius);
        return circle;
    }

    private void createVerticalWalls() {
        // Create a static body for the walls
        BodyDef bd = new BodyDef();
        bd.type = BodyType.STATIC;

        // Define the shape of the left and right walls
        PolygonShape leftWallShape = new PolygonShape();
        // Half width 1 m, half height the full view height, so each wall spans -h to h vertically.
        leftWallShape.setAsBox(1.0f, toMeters(worldHeight));

        // Define the fixture of the left wall
        FixtureDef leftWallFixtureDef = new FixtureDef();
        leftWallFixtureDef.shape = leftWallShape;
        leftWallFixtureDef.density = density;
        leftWallFixtureDef.friction = 0.8f;
        leftWallFixtureDef.restitution = 0.5f;

        // Create the left wall and it's fixture
        bd.position.set(-1.0f, 0f);
        leftWall = world.createBody(bd);
        leftWall.createFixture(leftWallFixtureDef);

        // Create the right wall and it's fixture
        bd.position.set(toMeters(worldWidth) + 1.0f, 0f);
        rightWall = world.createBody(bd);
        rightWall.createFixture(leftWallFixtureDef);
    }

    public float toMeters(float pixels) {
        // 100 px is 5 m.
        return pixels / pixelsPerMeter;
    }

    public void initWorld() {
        // The first call creates the World; later calls only rebuild the walls at the current
        // size, leaving view bodies in place.
        if (world == null) {
            // Define the gravity vector
            Vec2 gravity = new Vec2(0.0f, 10.0f);

            // Construct a world object, which will hold and simulate the rigid
            // bodies.
            world = new World(gravity);
        } else {
            // Reset all bodies
            world.destroyBody(bottomWall);
            world.destroyBody(topWall);
            world.destroyBody(leftWall);
            world.destroyBody(rightWall);
        }

        createHorizontalWalls();
        createVerticalWalls();
    }

    public void setSize(int w, int h) {
        worldWidth = w;
        worldHeight = h;
    }

    public void addBody(View view, boolean roll) {
        // Define the dynamic body. We set its position and call the body
        // factory.
        BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyType.DYNAMIC;
        // The view must carry the circle tag; CollisionView sets it to true on every pumpkin.
        boolean isCircle = (boolean) view.getTag(R.id.collision_circle_view_tag);
        if (roll) {
            // Mirrors x across the view width: with width 1080, a 100 px view at x 0 has its
            // centre at 50 px and is placed at 1030 px, that is 51.5 m.
            bodyDef.position.set(toMeters(worldWidth - (view.getX() + view.getWidth() / 2)), toMeters(view.getY() + view.getHeight() / 2));
        } else {
            bodyDef.position.set(toMeters(view.getX() + view.getWidth() / 2), toMeters(view.getY() + view.getHeight() / 2));
        }
        Shape shape = null;
        if (isCircle) {
            // Radius is half the view width: 100 px gives 2.5 m.
            shape = createCircleShape(toMeters(view.getWidth() / 2));
        }
        // Define the dynamic body fixture.
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = density;
        fixtureDef.friction = 0.8f;
        fixtureDef.restitution = 0.5f;

        org.jbox2d.dynamics.Body body = world.createBody(bodyDef);
        body.createFixture(fixtureDef);
        // Storing the body on the view lets onDraw, hasBody and removeBody find it.
        view.setTag(R.id.collision_body_view_tag, body);
        if (roll) {
            // Mirrored bodies start moving left at 5 to 15 m/s and the others right at the same
            // speed; both get 0 to 10 m/s along gravity.
            body.setLinearVelocity(new Vec2(-random.nextFloat() * 10.0f - 5.0f, random.nextFloat() * 10.0f));
        } else {
            body.setLinearVelocity(new Vec2(random.nextFloat() * 10.0f + 5.0f, random.nextFloat() * 10.0f));
        }
    }

    public boolean hasBody(View view) {
        return view.getTag(R.id.collision_body_view_tag) != null;
    }

    public float toPixels(float meters) {
        return meters * pixelsPerMeter;
    }

    public void step() {
        if (world != null) {
            world.step(timeStep, velocityIterations, positionIterations);
        }
    }

    public void addBodyAlternating(View view) {
        // The first call adds the body unmirrored, the second mirrored, and so on.
        addBody(view, spawnFromLeft);
        spawnFromLeft = !spawnFromLeft;
    }

    public float toDegrees(float radians) {
        // Uses 3.14 for pi, so 1.57 rad gives 90 degrees.
        return radians / 3.14f * 180.0f;
    }

    public void removeBody(View view) {
        if (hasBody(view)) {
            org.jbox2d.dynamics.Body body = (org.jbox2d.dynamics.Body) view.getTag(R.id.collision_body_view_tag);
            world.destroyBody(body);
            // Clearing the tag makes a repeated call do nothing.
            view.setTag(R.id.collision_body_view_tag, null);
        }
    }
}
