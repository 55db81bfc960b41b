package com.bralerix.widget.pumpkin;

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
 * 世界容器
 */
public class PhysicsWorld {
    private m world;
    /**
     * Each step is 1/30 s regardless of real frame time.
     */
    private float timeStep = 1.f / 30.f;
    private int worldWidth;
    private int worldHeight;
    private int velocityIterations = 5;
    private int positionIterations = 20;
    /**
     * 20 px per meter: a view 200 px wide is 10 m.
     */
    private float pixelsPerMeter = 20.0f;
    private float density = 0.5f;
    private org.a.d.a_2 leftWall;
    private org.a.d.a_2 bottomWall;
    private org.a.d.a_2 rightWall;
    private org.a.d.a_2 topWall;
    private final Random random = new Random();
    private boolean spawnFromLeft = false;

    public PhysicsWorld(float density) {
        this.density = density;
    }

    private void createHorizontalWalls() {
        // Create a static body for the walls
        b_2 bd = new b_2();
        bd.a = c_2.STATIC;

        // Define the shape of the top and bottom walls
        e_2 upperWallShape = new e_2();
        upperWallShape.a(toMeters(worldWidth), 1.0f);

        // Define the fixture of the top wall
        g upperWallFixtureDef = new g();
        upperWallFixtureDef.a = upperWallShape;
        upperWallFixtureDef.e = density;
        upperWallFixtureDef.c = 0.8f;
        upperWallFixtureDef.d = 0.5f;

        // Create the top wall and it's fixture
        bd.c.a(0f, -1.0f);
        // The walls sit one unit outside the visible edges, so bodies stop at the borders of the
        // view.
        topWall = world.a(bd);
        topWall.a(upperWallFixtureDef);

        // Create the bottom wall and it's fixture
        bd.c.a(0f, toMeters(worldHeight) + 1.0f);
        bottomWall = world.a(bd);
        bottomWall.a(upperWallFixtureDef);
    }

    private f createCircleShape(float radius) {
        org.a.b.b.b_2 circle = new org.a.b.b.b_2();
        circle.a(radius);
        return circle;
    }

    private void createVerticalWalls() {
        // Create a static body for the walls
        b_2 bd = new b_2();
        bd.a = c_2.STATIC;

        // Define the shape of the left and right walls
        e_2 leftWallShape = new e_2();
        // The side walls span the full height and take the same fixture values as the top and
        // bottom walls.
        leftWallShape.a(1.0f, toMeters(worldHeight));

        // Define the fixture of the left wall
        g leftWallFixtureDef = new g();
        leftWallFixtureDef.a = leftWallShape;
        leftWallFixtureDef.e = density;
        leftWallFixtureDef.c = 0.8f;
        leftWallFixtureDef.d = 0.5f;

        // Create the left wall and it's fixture
        bd.c.a(-1.0f, 0f);
        leftWall = world.a(bd);
        leftWall.a(leftWallFixtureDef);

        // Create the right wall and it's fixture
        bd.c.a(toMeters(worldWidth) + 1.0f, 0f);
        rightWall = world.a(bd);
        rightWall.a(leftWallFixtureDef);
    }

    public float toMeters(float pixels) {
        return pixels / pixelsPerMeter;
    }

    public void initWorld() {
        // The world is created once. Later calls swap the four walls for new ones at the current
        // size.
        if (world == null) {
            // Define the gravity vector
            l gravity = new l(0.0f, 10.0f);

            // Construct a world object, which will hold and simulate the rigid
            // bodies.
            world = new m(gravity);
        } else {
            // Reset all bodies
            world.a(bottomWall);
            world.a(topWall);
            world.a(leftWall);
            world.a(rightWall);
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
        b_2 bodyDef = new b_2();
        bodyDef.a = c_2.DYNAMIC;
        boolean isCircle = (boolean) view.getTag(R.id.collision_circle_view_tag);
        if (roll) {
            // With roll set, X is mirrored: at a 1080 px width, a center at 100 px becomes 980 px,
            // which is 49 m.
            bodyDef.c.a(toMeters(worldWidth - (view.getX() + view.getWidth() / 2)), toMeters(view.getY() + view.getHeight() / 2));
        } else {
            bodyDef.c.a(toMeters(view.getX() + view.getWidth() / 2), toMeters(view.getY() + view.getHeight() / 2));
        }
        f shape = null;
        if (isCircle) {
            shape = createCircleShape(toMeters(view.getWidth() / 2));
        }
        // Define the dynamic body fixture.
        g fixtureDef = new g();
        fixtureDef.a = shape;
        fixtureDef.e = density;
        fixtureDef.c = 0.8f;
        fixtureDef.d = 0.5f;

        org.a.d.a_2 body = world.a(bodyDef);
        body.a(fixtureDef);
        view.setTag(R.id.collision_body_view_tag, body);
        if (roll) {
            // X lies in -15..-5 when mirrored and 5..15 otherwise. Y lies in 0..10.
            body.a(new l(-random.nextFloat() * 10.0f - 5.0f, random.nextFloat() * 10.0f));
        } else {
            body.a(new l(random.nextFloat() * 10.0f + 5.0f, random.nextFloat() * 10.0f));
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
            world.a(timeStep, velocityIterations, positionIterations);
        }
    }

    public void addBodyAlternating(View view) {
        // The first call uses false, and each later call flips the flag, so spawns alternate
        // sides.
        addBody(view, spawnFromLeft);
        spawnFromLeft = !spawnFromLeft;
    }

    public float toDegrees(float radians) {
        // Uses 3.14 for pi, so 1 radian gives about 57.3 degrees.
        return radians / 3.14f * 180.0f;
    }

    public void removeBody(View view) {
        if (hasBody(view)) {
            org.a.d.a_2 body = (org.a.d.a_2) view.getTag(R.id.collision_body_view_tag);
            world.a(body);
        }
    }
}
