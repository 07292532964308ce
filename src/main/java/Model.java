/**
 * Holds a triangle mesh as parallel per-vertex and per-face arrays, animates it, and projects and
 * draws it through Rasterizer3D. Animation runs from applyFrame or blendFrames into
 * transformLabelGroups, which moves vertex groups about a pivot kept in static origin fields that
 * later calls read. Whole-model transforms reset boundsType, and computeBounds or
 * computeSphereBounds rebuild radius and the depth-bucket range before drawing. renderPart and the
 * projectWithRotation methods write static screen and view arrays, then drawFaces sorts the faces
 * by depth and priority and hands each one to drawFaceDirect or drawFace. Because those buffers
 * and the scratch and temp copy targets are static, only one model can be projected at a time, and
 * a new copy overwrites the last one.
 */
public class Model extends Renderable
{
	/**
	 * Copies the vertex positions into the shared scratchModel and returns it. The face, colour,
	 * texture and group arrays are shared by reference, so only positions and, optionally, alpha
	 * are private to the copy. Calling again overwrites the previous scratch result.
	 */
	public Model copyToScratch(boolean shareAlpha) {
		// A private alpha buffer needs faceCount entries. It is grown with 100 spare slots, so
		// models with a few more faces can reuse it without a new allocation.
		if (!shareAlpha && scratchAlpha.length < faceCount) {
			scratchAlpha = new byte[faceCount + 100];
		}

		return copyGeometryInto(shareAlpha, scratchModel, scratchAlpha);
	}

	// type 0 sets the origin, 1 translates, 2 rotates, 3 scales, 5 changes face alpha
	public void transformLabelGroups(int type, int[] labels, int dx, int dy, int dz) {
		int labelCount = labels.length;
		// Type 0 averages every vertex in the listed groups and adds the offsets. Types 2 and 3
		// then read the static origin as their pivot. Example: vertices at x 10 and 20 with dx 5
		// give originX 15 + 5 = 20, and integer division truncates the average.
		if (type == 0) {
			int count = 0;
			originX = 0;
			originY = 0;
			originZ = 0;

			for (int index = 0; index < labelCount; ++index) {
				int label = labels[index];
				// Labels at or past the end of labelGroups are skipped. A vertex that appears in
				// two listed groups is counted, or moved, twice.
				if (label < labelGroups.length) {
					int[] group = labelGroups[label];

					for (int member = 0; member < group.length; ++member) {
						int vertex = group[member];
						originX += vertexX[vertex];
						originY += vertexY[vertex];
						originZ += vertexZ[vertex];
						++count;
					}
				}
			}

			// If no vertex matched, the pivot is just the offsets, which also avoids dividing by
			// zero.
			if (count > 0) {
				originX = originX / count + dx;
				originY = originY / count + dy;
				originZ = originZ / count + dz;
			} else {
				originX = dx;
				originY = dy;
				originZ = dz;
			}

		} else if (type == 1) {
			// Type 1 adds the offsets to every vertex of the listed groups. It does not change the
			// origin.
			for (int index = 0; index < labelCount; ++index) {
				int label = labels[index];
				if (label < labelGroups.length) {
					int[] group = labelGroups[label];

					for (int member = 0; member < group.length; ++member) {
						int vertex = group[member];
						vertexX[vertex] += dx;
						vertexY[vertex] += dy;
						vertexZ[vertex] += dz;
					}
				}
			}

		} else if (type == 2) {
			// Type 2 moves each vertex relative to the origin, rotates it, then moves it back. The
			// low 8 bits of each offset, times 8, give sin/cos table indices from 0 to 2040. The
			// roll from dz is applied first, then the pitch from dx, then the yaw from dy, and the
			// results depend on that order.
			for (int index = 0; index < labelCount; ++index) {
				int label = labels[index];
				if (label < labelGroups.length) {
					int[] group = labelGroups[label];

					for (int member = 0; member < group.length; ++member) {
						int vertex = group[member];
						vertexX[vertex] -= originX;
						vertexY[vertex] -= originY;
						vertexZ[vertex] -= originZ;
						int pitch = (dx & 255) * 8;
						int yaw = (dy & 255) * 8;
						int roll = (dz & 255) * 8;
						if (roll != 0) {
							int sin = sinTable[roll];
							int cos = cosTable[roll];
							// Both new coordinates need the old x and y, so the new x waits in a
							// temporary until y has been rewritten. Products are shifted right 16
							// bits because table entries act as fractions of 65536.
							int rotated = vertexY[vertex] * sin + vertexX[vertex] * cos >> 16;
							vertexY[vertex] = vertexY[vertex] * cos - vertexX[vertex] * sin >> 16;
							vertexX[vertex] = rotated;
						}

						if (pitch != 0) {
							int sin = sinTable[pitch];
							int cos = cosTable[pitch];
							int rotated = vertexY[vertex] * cos - vertexZ[vertex] * sin >> 16;
							vertexZ[vertex] = vertexY[vertex] * sin + vertexZ[vertex] * cos >> 16;
							vertexY[vertex] = rotated;
						}

						if (yaw != 0) {
							int sin = sinTable[yaw];
							int cos = cosTable[yaw];
							int rotated = vertexZ[vertex] * sin + vertexX[vertex] * cos >> 16;
							vertexZ[vertex] = vertexZ[vertex] * cos - vertexX[vertex] * sin >> 16;
							vertexX[vertex] = rotated;
						}

						vertexX[vertex] += originX;
						vertexY[vertex] += originY;
						vertexZ[vertex] += originZ;
					}
				}
			}

		} else if (type == 3) {
			// Type 3 scales about the origin, and 128 leaves a coordinate unchanged. Example: an x
			// 40 units from the origin with dx 64 becomes 40 * 64 / 128 = 20 from it.
			for (int index = 0; index < labelCount; ++index) {
				int label = labels[index];
				if (label < labelGroups.length) {
					int[] group = labelGroups[label];

					for (int member = 0; member < group.length; ++member) {
						int vertex = group[member];
						vertexX[vertex] -= originX;
						vertexY[vertex] -= originY;
						vertexZ[vertex] -= originZ;
						vertexX[vertex] = vertexX[vertex] * dx / 128;
						vertexY[vertex] = vertexY[vertex] * dy / 128;
						vertexZ[vertex] = vertexZ[vertex] * dz / 128;
						vertexX[vertex] += originX;
						vertexY[vertex] += originY;
						vertexZ[vertex] += originZ;
					}
				}
			}

		} else if (type == 5 && alphaGroups != null && faceAlpha != null) {
			for (int index = 0; index < labelCount; ++index) {
				int label = labels[index];
				if (label < alphaGroups.length) {
					int[] group = alphaGroups[label];

					for (int member = 0; member < group.length; ++member) {
						int face = group[member];
						// Masking reads the signed byte as 0..255. Each step of dx adds 8, and the
						// sum is clamped. Example: 200 + 10 * 8 = 280 is stored as 255.
						int alpha = (faceAlpha[face] & 255) + dx * 8;
						if (alpha < 0) {
							alpha = 0;
						} else if (alpha > 255) {
							alpha = 255;
						}

						faceAlpha[face] = (byte) alpha;
					}
				}
			}

		}
	}

	/**
	 * Negating x and z together turns the model half a turn about the Y axis. Setting boundsType
	 * to 0 makes the next bounds call recompute.
	 */
	public void negate() {
		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			vertexX[vertex] = -vertexX[vertex];
			vertexZ[vertex] = -vertexZ[vertex];
		}

		boundsType = 0;
	}

	/**
	 * Each axis scales by factor / 128, so 128 keeps the size and 64 halves it. Division truncates
	 * toward zero.
	 */
	public void scale(int scaleX, int scaleY, int scaleZ) {
		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			vertexX[vertex] = vertexX[vertex] * scaleX / 128;
			vertexY[vertex] = vertexY[vertex] * scaleY / 128;
			vertexZ[vertex] = vertexZ[vertex] * scaleZ / 128;
		}

		boundsType = 0;
	}

	/**
	 * Rotates in the Y-Z plane. angle indexes the sin/cos tables directly, so it must lie within
	 * their length.
	 */
	public void rotateX(int angle) {
		int sin = sinTable[angle];
		int cos = cosTable[angle];

		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			int rotated = vertexY[vertex] * cos - vertexZ[vertex] * sin >> 16;
			vertexZ[vertex] = vertexY[vertex] * sin + vertexZ[vertex] * cos >> 16;
			vertexY[vertex] = rotated;
		}

		boundsType = 0;
	}

	/**
	 * Maps (x, z) to (-z, x). Example: (10, 0, 5) becomes (-5, 0, 10). This is the reverse of
	 * rotateRight90.
	 */
	public void rotateLeft90() {
		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			int z = vertexZ[vertex];
			vertexZ[vertex] = vertexX[vertex];
			vertexX[vertex] = -z;
		}

		boundsType = 0;
	}

	/**
	 * Runs each transform of the frame in order. The frame's index selects the skeleton entry,
	 * which supplies the type and label list, while the frame supplies the three values. Nothing
	 * happens when the model has no label groups or frameId is -1.
	 */
	public void applyFrame(GameLogic frameSet, int frameId) {
		if (labelGroups != null && frameId != -1) {
			Frame frame = frameSet.components[frameId];
			Skeleton skeleton = frame.skeleton;
			// Clearing the pivot means a frame with no type 0 step rotates and scales about (0, 0,
			// 0), not about a pivot left over from an earlier call.
			originX = 0;
			originY = 0;
			originZ = 0;

			for (int index = 0; index < frame.transformCount; ++index) {
				int transform = frame.transformIndices[index];
				transformLabelGroups(skeleton.transformTypes[transform], skeleton.transformLabels[transform], frame.transformX[index], frame.transformY[index], frame.transformZ[index]);
			}

			boundsType = 0;
		}
	}

	/**
	 * Maps (x, z) to (z, -x). Example: (10, 0, 5) becomes (5, 0, -10).
	 */
	public void rotateRight90() {
		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			int x = vertexX[vertex];
			vertexX[vertex] = vertexZ[vertex];
			vertexZ[vertex] = -x;
		}

		boundsType = 0;
	}

	// Transforms listed in the mask come from the secondary frame, the rest from the primary one;
	// transforms of type 0 are applied from both.
	public void blendFrames(GameLogic primarySet, int primaryId, GameLogic secondarySet, int secondaryId, int[] mask) {
		// A primaryId of -1 does nothing. With no mask or no secondary frame, the primary frame is
		// applied whole through applyFrame.
		if (primaryId != -1) {
			if (mask != null && secondaryId != -1) {
				Frame primary = primarySet.components[primaryId];
				Frame secondary = secondarySet.components[secondaryId];
				// Both passes take transform types and labels from the primary frame's skeleton.
				Skeleton skeleton = primary.skeleton;
				originX = 0;
				originY = 0;
				originZ = 0;
				int maskIndex = 0;
				// mask must be ascending and hold an entry at least as large as every transform
				// index reached, because the cursor only moves forward. Example: with mask {3, 7,
				// 999} and transforms 1, 3, 5, transform 1 comes from the primary (1 ≠ 3),
				// transform 3 is skipped unless its type is 0, and transform 5 moves the cursor to
				// 7 and comes from the primary.
				int maskValue = mask[maskIndex++];

				for (int index = 0; index < primary.transformCount; ++index) {
					int transform = primary.transformIndices[index];

					while (transform > maskValue) {
						maskValue = mask[maskIndex++];
					}

					if (transform != maskValue || skeleton.transformTypes[transform] == 0) {
						transformLabelGroups(skeleton.transformTypes[transform], skeleton.transformLabels[transform], primary.transformX[index], primary.transformY[index], primary.transformZ[index]);
					}
				}

				// The pivot and mask cursor restart so the secondary pass computes its own pivot
				// and walks the mask from the start.
				originX = 0;
				originY = 0;
				originZ = 0;
				maskIndex = 0;
				maskValue = mask[maskIndex++];

				for (int index = 0; index < secondary.transformCount; ++index) {
					int transform = secondary.transformIndices[index];

					while (transform > maskValue) {
						maskValue = mask[maskIndex++];
					}

					// This is the exact complement of the primary test. Type 0 steps run in both
					// passes so each pass sets its pivot.
					if (transform == maskValue || skeleton.transformTypes[transform] == 0) {
						transformLabelGroups(skeleton.transformTypes[transform], skeleton.transformLabels[transform], secondary.transformX[index], secondary.transformY[index], secondary.transformZ[index]);
					}
				}

				boundsType = 0;
			} else {
				applyFrame(primarySet, primaryId);
			}
		}
	}

	/**
	 * Alpha storage given to scratchModel copies when shareAlpha is false. copyToScratch enlarges
	 * it as needed.
	 */
	public static byte[] scratchAlpha;
	/**
	 * The single shared target of copyToScratch.
	 */
	public static Model scratchModel;

	/**
	 * Sphere bounds: radius reaches the farthest vertex in all three axes, so the bounds hold
	 * under rotation about any axis. They are skipped when already current.
	 */
	public void computeSphereBounds() {
		if (boundsType != 2) {
			boundsType = 2;
			radius = 0;

			for (int vertex = 0; vertex < vertexCount; ++vertex) {
				int x = vertexX[vertex];
				int y = vertexY[vertex];
				int z = vertexZ[vertex];
				// radius holds the largest squared distance until the square root below.
				int distance = x * x + z * z + y * y;
				if (distance > radius) {
					radius = distance;
				}
			}

			// Adding 0.99 before truncating rounds up almost every fraction. Example: a largest
			// squared distance of 50 gives 7.07 + 0.99 → 8. The depth buckets then cover
			// -radius..+radius around the centre, 2 * radius buckets in all.
			radius = (int) (Math.sqrt(radius) + 0.99D);
			depthOffset = radius;
			depthBucketCount = radius + radius;
		}
	}

	/**
	 * Shifts every vertex. Bounds are marked stale because the radius is measured from the model
	 * origin.
	 */
	public void translate(int dx, int dy, int dz) {
		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			vertexX[vertex] += dx;
			vertexY[vertex] += dy;
			vertexZ[vertex] += dz;
		}

		boundsType = 0;
	}

	/**
	 * Works like copyToScratch but targets tempModel and tempAlpha, so a temp copy and a scratch
	 * copy can exist together. Each call overwrites the previous temp result.
	 */
	public Model copyToTemp(boolean shareAlpha) {
		if (!shareAlpha && tempAlpha.length < faceCount) {
			tempAlpha = new byte[faceCount + 100];
		}

		return copyGeometryInto(shareAlpha, tempModel, tempAlpha);
	}

	/**
	 * Rotates the model about Z, then X, then Y, adds the offsets, tilts by pitch, and divides by
	 * each vertex's own depth (scaled by 512) for perspective. It then draws with no near-plane
	 * handling and no hit testing.
	 */
	public void projectWithRotationAlt(int rotX, int rotY, int rotZ, int pitch, int offsetX, int offsetY, int offsetZ) {
		depthBucketSizes[0] = -1;
		// Either kind of bounds supplies depthOffset and depthBucketCount. Sphere bounds are built
		// when neither kind is current.
		if (boundsType != 2 && boundsType != 1) {
			computeSphereBounds();
		}

		int centerX = Rasterizer3D.centerX;
		int centerY = Rasterizer3D.centerY;
		int sinX = sinTable[rotX];
		int cosX = cosTable[rotX];
		int sinY = sinTable[rotY];
		int cosY = cosTable[rotY];
		int sinZ = sinTable[rotZ];
		int cosZ = cosTable[rotZ];
		int sinPitch = sinTable[pitch];
		int cosPitch = cosTable[pitch];
		// This is the depth of the offset point. Subtracting it makes vertexDepth relative to the
		// model centre, so adding depthOffset gives a non-negative bucket index.
		int depthOrigin = offsetY * sinPitch + offsetZ * cosPitch >> 16;

		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			int x = vertexX[vertex];
			int y = vertexY[vertex];
			int z = vertexZ[vertex];
			if (rotZ != 0) {
				int rotated = y * sinZ + x * cosZ >> 16;
				y = y * cosZ - x * sinZ >> 16;
				x = rotated;
			}

			if (rotX != 0) {
				int rotated = y * cosX - z * sinX >> 16;
				z = y * sinX + z * cosX >> 16;
				y = rotated;
			}

			if (rotY != 0) {
				int rotated = z * sinY + x * cosY >> 16;
				z = z * cosY - x * sinY >> 16;
				x = rotated;
			}

			x += offsetX;
			y += offsetY;
			z += offsetZ;
			int projectedY = y * cosPitch - z * sinPitch >> 16;
			int depth = y * sinPitch + z * cosPitch >> 16;
			vertexDepth[vertex] = depth - depthOrigin;
			screenX[vertex] = centerX + (x << 9) / depth;
			screenY[vertex] = centerY + (projectedY << 9) / depth;
			// View coordinates are used only for texture mapping here, so untextured models skip
			// storing them.
			if (textureCount > 0) {
				viewX[vertex] = x;
				viewY[vertex] = projectedY;
				viewZ[vertex] = depth;
			}
		}

		// drawFaces runs without near clipping or hit testing. Any exception during drawing is
		// discarded, so the caller continues.
		try {
			drawFaces(false, false, 0);
		} catch (Exception exception) {
		}

	}

	/**
	 * Same pipeline as projectWithRotationAlt, except x and y are divided by the fixed zoom rather
	 * than by each vertex's depth, so on-screen size does not shrink with distance. Depth still
	 * drives sorting. Example: x 100 with zoom 512 lands 100 pixels right of centre.
	 */
	public void projectWithRotation(int rotX, int rotY, int rotZ, int pitch, int offsetX, int offsetY, int offsetZ, int zoom) {
		depthBucketSizes[0] = -1;
		if (boundsType != 2 && boundsType != 1) {
			computeSphereBounds();
		}

		int centerX = Rasterizer3D.centerX;
		int centerY = Rasterizer3D.centerY;
		int sinX = sinTable[rotX];
		int cosX = cosTable[rotX];
		int sinY = sinTable[rotY];
		int cosY = cosTable[rotY];
		int sinZ = sinTable[rotZ];
		int cosZ = cosTable[rotZ];
		int sinPitch = sinTable[pitch];
		int cosPitch = cosTable[pitch];
		int depthOrigin = offsetY * sinPitch + offsetZ * cosPitch >> 16;

		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			int x = vertexX[vertex];
			int y = vertexY[vertex];
			int z = vertexZ[vertex];
			if (rotZ != 0) {
				int rotated = y * sinZ + x * cosZ >> 16;
				y = y * cosZ - x * sinZ >> 16;
				x = rotated;
			}

			if (rotX != 0) {
				int rotated = y * cosX - z * sinX >> 16;
				z = y * sinX + z * cosX >> 16;
				y = rotated;
			}

			if (rotY != 0) {
				int rotated = z * sinY + x * cosY >> 16;
				z = z * cosY - x * sinY >> 16;
				x = rotated;
			}

			x += offsetX;
			y += offsetY;
			z += offsetZ;
			int projectedY = y * cosPitch - z * sinPitch >> 16;
			int depth = y * sinPitch + z * cosPitch >> 16;
			vertexDepth[vertex] = depth - depthOrigin;
			screenX[vertex] = centerX + (x << 9) / zoom;
			screenY[vertex] = centerY + (projectedY << 9) / zoom;
			if (textureCount > 0) {
				viewX[vertex] = x;
				viewY[vertex] = projectedY;
				viewZ[vertex] = depth;
			}
		}

		try {
			drawFaces(false, false, 0);
		} catch (Exception exception) {
		}

	}

	/**
	 * Arguments are the point (x, y), then the triangle's three y values, then its three x values.
	 * The point is rejected only when it lies above, below, left or right of all three vertices.
	 * This is a bounding-box test, not exact containment. Example: y 5 against vertex ys 1, 2, 3
	 * returns false.
	 */
	public boolean boundsOverlap(int x, int y, int y1, int y2, int y3, int x1, int x2, int x3) {
		if (y < y1 && y < y2 && y < y3) {
			return false;
		} else if (y > y1 && y > y2 && y > y3) {
			return false;
		} else if (x < x1 && x < x2 && x < x3) {
			return false;
		} else {
			return x <= x1 || x <= x2 || x <= x3;
		}
	}

	/**
	 * Faces that drawFaces flagged as crossing the near plane go to drawFace. Other faces use the
	 * already projected screen coordinates. faceClipped tells the rasterizer whether the triangle
	 * runs past the screen width.
	 */
	public void drawFaceDirect(int face) {
		if (faceNearClipped[face]) {
			drawFace(face);
		} else {
			int a = faceA[face];
			int b = faceB[face];
			int c = faceC[face];
			Rasterizer3D.clipping = faceClipped[face];
			if (faceAlpha == null) {
				Rasterizer3D.alpha = 0;
			} else {
				Rasterizer3D.alpha = faceAlpha[face] & 255;
			}

			// A textured face maps its texture through the view coordinates of the texture's three
			// defining vertices. When faceColorC is -1, all three corners get colour A.
			if (faceTexture != null && faceTexture[face] != -1) {
				// The byte index is read as 0..255. Only -1 is treated as untextured.
				int texture = faceTexture[face] & 255;
				int texA = textureA[texture];
				int texB = textureB[texture];
				int texC = textureC[texture];
				if (faceColorC[face] == -1) {
					Rasterizer3D.drawTexturedTriangle(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c], faceColorA[face], faceColorA[face], faceColorA[face], viewX[texA], viewX[texB], viewX[texC], viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], faceTextureParam[face]);
				} else {
					Rasterizer3D.drawTexturedTriangle(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c], faceColorA[face], faceColorB[face], faceColorC[face], viewX[texA], viewX[texB], viewX[texC], viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], faceTextureParam[face]);
				}
			} else if (faceColorC[face] == -1) {
				// faceColorC of -1 marks a flat face, which is drawn in the palette colour for
				// faceColorA. Other faces are Gouraud shaded from their three colours.
				Rasterizer3D.drawFlatTriangle(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c], palette[faceColorA[face]]);
			} else {
				Rasterizer3D.drawGouraudTriangle(screenY[a], screenY[b], screenY[c], screenX[a], screenX[b], screenX[c], faceColorA[face], faceColorB[face], faceColorC[face]);
			}

		}
	}

	/**
	 * Drops every static buffer and table. No code here recreates them, so projection, drawing and
	 * copying cannot run after this call.
	 */
	public static void releaseCaches() {
		tempModel = null;
		tempAlpha = null;
		scratchModel = null;
		scratchAlpha = null;
		faceClipped = null;
		faceNearClipped = null;
		screenX = null;
		screenY = null;
		vertexDepth = null;
		viewX = null;
		viewY = null;
		viewZ = null;
		depthBucketSizes = null;
		depthBuckets = null;
		priorityCounts = null;
		priorityBuckets = null;
		priority10Depths = null;
		priority11Depths = null;
		prioritySums = null;
		clipX = null;
		clipY = null;
		clipColor = null;
		hitFaces = null;
		sinTable = null;
		cosTable = null;
		palette = null;
		clipRatio = null;
	}

	// Offsets each vertex height by the bilinear interpolation of the four corner heights.
	public Model adjustToTerrain(int heightA, int heightB, int heightC, int heightD, boolean copy) {
		// Equal corner heights mean the ground is level, so the model is returned unchanged, even
		// when copy is requested.
		if (heightA == heightB && heightA == heightC && heightA == heightD) {
			return this;
		} else {
			Model model;
			if (copy) {
				// A copy shares every array with this model except a fresh vertexY. Changes to the
				// shared face or x/z arrays show up in both.
				model = new Model();
				model.vertexCount = vertexCount;
				model.faceCount = faceCount;
				model.textureCount = textureCount;
				model.vertexX = vertexX;
				model.vertexZ = vertexZ;
				model.faceA = faceA;
				model.faceB = faceB;
				model.faceC = faceC;
				model.faceColorA = faceColorA;
				model.faceColorB = faceColorB;
				model.faceColorC = faceColorC;
				model.facePriority = facePriority;
				model.faceAlpha = faceAlpha;
				model.faceTexture = faceTexture;
				model.faceTextureParam = faceTextureParam;
				model.defaultPriority = defaultPriority;
				model.textureA = textureA;
				model.textureB = textureB;
				model.textureC = textureC;
				model.labelGroups = labelGroups;
				model.alphaGroups = alphaGroups;
				model.hitFirstOnly = hitFirstOnly;
				model.vertexY = new int[model.vertexCount];
			} else {
				model = this;
			}

			// Subtracting the average keeps the model's mean level. Example: corners A 0, B 128, C
			// 128, D 0 give an average of 64. A vertex at x 0 interpolates to 64 and keeps its y,
			// while one at x 64 interpolates to 128 and rises by 64.
			int averageHeight = (heightA + heightB + heightC + heightD) / 4;

			for (int vertex = 0; vertex < model.vertexCount; ++vertex) {
				// Input is read from this model's arrays, so a copy keeps the source heights
				// intact.
				int x = vertexX[vertex];
				int y = vertexY[vertex];
				int z = vertexZ[vertex];
				// x and z are taken to span -64..64. (x + 64) / 128 is the fraction across: A to B
				// along one edge, D to C along the other, then between the two by z.
				int heightAB = heightA + (heightB - heightA) * (x + 64) / 128;
				int heightDC = heightD + (heightC - heightD) * (x + 64) / 128;
				int height = heightAB + (heightDC - heightAB) * (z + 64) / 128;
				model.vertexY[vertex] = y + height - averageHeight;
			}

			model.boundsType = 0;
			return model;
		}
	}

	/**
	 * Priority given to every face when facePriority is null.
	 */
	public byte defaultPriority = 0;
	/**
	 * -1 marks a flat face and -2 a face that drawFaces skips. Other values are Gouraud colours.
	 */
	public int[] faceColorC;
	public byte[] facePriority;
	public int[] textureC;
	public int[] faceColorB;
	public int[] faceB;
	/**
	 * Per label, the face indices whose alpha type 5 transforms change.
	 */
	public int[][] alphaGroups;
	public static Model tempModel = new Model();
	/**
	 * Number of depth buckets drawFaces clears and scans. At 1600 or more, nothing is drawn.
	 */
	public int depthBucketCount;
	/**
	 * Per label, the vertex indices that animation transforms move.
	 */
	public int[][] labelGroups;
	public int[] textureB;
	/**
	 * Per face, an index into textureA/B/C, or -1 for an untextured face.
	 */
	public byte[] faceTexture;
	/**
	 * Added to a face's average relative depth to turn it into a bucket index.
	 */
	public int depthOffset;
	public static byte[] tempAlpha = new byte[1];
	public byte[] faceAlpha;
	/**
	 * 0 means bounds are stale, 1 means cylinder bounds from computeBounds, and 2 means sphere
	 * bounds from computeSphereBounds.
	 */
	public int boundsType;
	public int vertexCount;
	public int[] vertexY;
	public int[] textureA;
	public short[] faceTextureParam;
	public int[] faceColorA;
	public int[] vertexX;
	public int[] faceC;
	public int[] vertexZ;
	/**
	 * When true, a mouse hit on the screen box records the uid without testing faces.
	 */
	public boolean hitFirstOnly = false;
	public int textureCount = 0;
	/**
	 * Largest y found by computeBounds. It sets how far the depth buckets extend below the origin.
	 */
	public int maxY;
	public int radius;
	public int faceCount;
	public static int[] depthBucketSizes;
	/**
	 * Static pivot shared by all models' transforms. It is reset at the start of each frame
	 * application.
	 */
	public static int originX;
	public static int[] priority11Depths;
	/**
	 * -5000 marks a vertex nearer than the near plane in renderPart.
	 */
	public static int[] screenX;
	public static int[] priorityCounts;
	public static boolean hitTestEnabled;
	public static int mouseX;
	public static int[] viewX;
	/**
	 * Indexed by the depth gap along an edge. Multiplying the entry by the distance to the plane
	 * and shifting right 16 gives the fraction of the edge where depth reaches 50.
	 */
	public static int[] clipRatio;
	/**
	 * Maps colour index to RGB for flat faces.
	 */
	public static int[] palette;
	public static int[] sinTable;
	/**
	 * Each vertex's depth relative to the model centre, which drawFaces uses for bucketing.
	 */
	public static int[] vertexDepth;
	public static int[] prioritySums;
	public static int mouseY;
	/**
	 * 1600 buckets of at most 512 face indices each.
	 */
	public static int[][] depthBuckets;
	public static int[] clipColor;
	public static int[] priority10Depths;
	public static int[] clipY;
	public static int[] viewZ;
	public static int hitCount;
	public static int[] clipX;
	/**
	 * Set by drawFaces when a projected vertex lies outside 0..width.
	 */
	public static boolean[] faceClipped;
	public static int originZ;
	public int[] faceA;
	public static int originY;
	/**
	 * Set by drawFaces for faces with a vertex behind the near plane, which sends them to
	 * drawFace.
	 */
	public static boolean[] faceNearClipped;
	public static int[] screenY;
	public static int[] cosTable;
	public static int[] viewY;
	public static int[][] priorityBuckets;
	/**
	 * uids of models under the mouse. hitCount is the write cursor, with room for 1000 entries.
	 */
	public static int[] hitFaces;

	/**
	 * Merges the first count entries of models into one mesh, skipping nulls. A first pass totals
	 * the sizes and decides which optional arrays are needed, and a second pass copies the data
	 * with re-based indices.
	 */
	public Model(Model[] models, int count) {
		vertexCount = 0;
		faceCount = 0;
		boolean hasPriorities = false;
		boolean hasAlpha = false;
		boolean hasTextures = false;
		vertexCount = 0;
		faceCount = 0;
		textureCount = 0;
		// -1 means no default has been seen yet. If every entry is null, it stays -1.
		defaultPriority = -1;

		for (int index = 0; index < count; ++index) {
			Model model = models[index];
			if (model != null) {
				vertexCount += model.vertexCount;
				faceCount += model.faceCount;
				textureCount += model.textureCount;
				// Per-face priorities are built when any part has them or the parts' default
				// priorities differ. Example: defaults 3 and 5 produce an array holding 3 for one
				// part's faces and 5 for the other's.
				if (model.facePriority != null) {
					hasPriorities = true;
				} else {
					if (defaultPriority == -1) {
						defaultPriority = model.defaultPriority;
					}

					if (defaultPriority != model.defaultPriority) {
						hasPriorities = true;
					}
				}

				hasAlpha |= model.faceAlpha != null;
				hasTextures |= model.faceTexture != null;
			}
		}

		vertexX = new int[vertexCount];
		vertexY = new int[vertexCount];
		vertexZ = new int[vertexCount];
		faceA = new int[faceCount];
		faceB = new int[faceCount];
		faceC = new int[faceCount];
		faceColorA = new int[faceCount];
		faceColorB = new int[faceCount];
		faceColorC = new int[faceCount];
		if (textureCount > 0) {
			textureA = new int[textureCount];
			textureB = new int[textureCount];
			textureC = new int[textureCount];
		}

		if (hasPriorities) {
			facePriority = new byte[faceCount];
		}

		if (hasAlpha) {
			faceAlpha = new byte[faceCount];
		}

		if (hasTextures) {
			faceTexture = new byte[faceCount];
			faceTextureParam = new short[faceCount];
		}

		// The counts are reset and reused as write cursors, ending at the same totals.
		vertexCount = 0;
		faceCount = 0;
		textureCount = 0;
		int textureOffset = 0;
		for (int index = 0; index < count; ++index) {
			Model model = models[index];
			if (model != null) {
				int vertexOffset = vertexCount;

				for (int vertex = 0; vertex < model.vertexCount; ++vertex) {
					vertexX[vertexCount] = model.vertexX[vertex];
					vertexY[vertexCount] = model.vertexY[vertex];
					vertexZ[vertexCount] = model.vertexZ[vertex];
					++vertexCount;
				}

				for (int face = 0; face < model.faceCount; ++face) {
					// Vertex indices shift by the vertices already copied. Example: after a
					// 10-vertex part, a face (0, 1, 2) becomes (10, 11, 12).
					faceA[faceCount] = model.faceA[face] + vertexOffset;
					faceB[faceCount] = model.faceB[face] + vertexOffset;
					faceC[faceCount] = model.faceC[face] + vertexOffset;
					faceColorA[faceCount] = model.faceColorA[face];
					faceColorB[faceCount] = model.faceColorB[face];
					faceColorC[faceCount] = model.faceColorC[face];
					if (hasPriorities) {
						if (model.facePriority == null) {
							facePriority[faceCount] = model.defaultPriority;
						} else {
							facePriority[faceCount] = model.facePriority[face];
						}
					}

					if (hasAlpha) {
						if (model.faceAlpha == null) {
							// Parts without alpha contribute alpha 0 once any part has alpha.
							faceAlpha[faceCount] = 0;
						} else {
							faceAlpha[faceCount] = model.faceAlpha[face];
						}
					}

					if (hasTextures) {
						if (model.faceTexture != null && model.faceTexture[face] != -1) {
							// Texture indices shift by the textures of earlier parts and are
							// stored as a byte, which drawing reads back with & 255.
							faceTexture[faceCount] = (byte) (model.faceTexture[face] + textureOffset);
							faceTextureParam[faceCount] = model.faceTextureParam[face];
						} else {
							faceTexture[faceCount] = -1;
						}
					}

					++faceCount;
				}

				for (int texture = 0; texture < model.textureCount; ++texture) {
					textureA[textureCount] = model.textureA[texture] + vertexOffset;
					textureB[textureCount] = model.textureB[texture] + vertexOffset;
					textureC[textureCount] = model.textureC[texture] + vertexOffset;
					++textureCount;
				}

				textureOffset += model.textureCount;
			}
		}

	}

	// Draws a face with at least one vertex in front of the near plane, clipping its edges at depth 50.
	public void drawFace(int face) {
		// Walks the vertices A, B, C in order. A vertex at depth 50 or more emits its projected
		// point. A nearer vertex emits the near-plane crossings toward each neighbour in front of
		// the plane. Example: with only A behind, the output is A-C crossing, A-B crossing, B, C,
		// which is four points drawn as two triangles.
		int centerX = Rasterizer3D.centerX;
		int centerY = Rasterizer3D.centerY;
		int count = 0;
		int a = faceA[face];
		int b = faceB[face];
		int c = faceC[face];
		int depthA = viewZ[a];
		int depthB = viewZ[b];
		int depthC = viewZ[c];
		if (faceAlpha == null) {
			Rasterizer3D.alpha = 0;
		} else {
			Rasterizer3D.alpha = faceAlpha[face] & 255;
		}

		if (depthA >= 50) {
			clipX[count] = screenX[a];
			clipY[count] = screenY[a];
			clipColor[count++] = faceColorA[face];
		} else {
			int x = viewX[a];
			int y = viewY[a];
			int color = faceColorA[face];
			if (depthC >= 50) {
				// Crossing points are interpolated in view space, then projected at depth 50 with
				// the same 512 scale as normal vertices. Colour is interpolated by the same
				// fraction.
				int ratio = (50 - depthA) * clipRatio[depthC - depthA];
				clipX[count] = centerX + (x + ((viewX[c] - x) * ratio >> 16) << 9) / 50;
				clipY[count] = centerY + (y + ((viewY[c] - y) * ratio >> 16) << 9) / 50;
				clipColor[count++] = color + ((faceColorC[face] - color) * ratio >> 16);
			}

			if (depthB >= 50) {
				int ratio = (50 - depthA) * clipRatio[depthB - depthA];
				clipX[count] = centerX + (x + ((viewX[b] - x) * ratio >> 16) << 9) / 50;
				clipY[count] = centerY + (y + ((viewY[b] - y) * ratio >> 16) << 9) / 50;
				clipColor[count++] = color + ((faceColorB[face] - color) * ratio >> 16);
			}
		}

		if (depthB >= 50) {
			clipX[count] = screenX[b];
			clipY[count] = screenY[b];
			clipColor[count++] = faceColorB[face];
		} else {
			int x = viewX[b];
			int y = viewY[b];
			int color = faceColorB[face];
			if (depthA >= 50) {
				int ratio = (50 - depthB) * clipRatio[depthA - depthB];
				clipX[count] = centerX + (x + ((viewX[a] - x) * ratio >> 16) << 9) / 50;
				clipY[count] = centerY + (y + ((viewY[a] - y) * ratio >> 16) << 9) / 50;
				clipColor[count++] = color + ((faceColorA[face] - color) * ratio >> 16);
			}

			if (depthC >= 50) {
				int ratio = (50 - depthB) * clipRatio[depthC - depthB];
				clipX[count] = centerX + (x + ((viewX[c] - x) * ratio >> 16) << 9) / 50;
				clipY[count] = centerY + (y + ((viewY[c] - y) * ratio >> 16) << 9) / 50;
				clipColor[count++] = color + ((faceColorC[face] - color) * ratio >> 16);
			}
		}

		if (depthC >= 50) {
			clipX[count] = screenX[c];
			clipY[count] = screenY[c];
			clipColor[count++] = faceColorC[face];
		} else {
			int x = viewX[c];
			int y = viewY[c];
			int color = faceColorC[face];
			if (depthB >= 50) {
				int ratio = (50 - depthC) * clipRatio[depthB - depthC];
				clipX[count] = centerX + (x + ((viewX[b] - x) * ratio >> 16) << 9) / 50;
				clipY[count] = centerY + (y + ((viewY[b] - y) * ratio >> 16) << 9) / 50;
				clipColor[count++] = color + ((faceColorB[face] - color) * ratio >> 16);
			}

			if (depthA >= 50) {
				int ratio = (50 - depthC) * clipRatio[depthA - depthC];
				clipX[count] = centerX + (x + ((viewX[a] - x) * ratio >> 16) << 9) / 50;
				clipY[count] = centerY + (y + ((viewY[a] - y) * ratio >> 16) << 9) / 50;
				clipColor[count++] = color + ((faceColorA[face] - color) * ratio >> 16);
			}
		}

		int x0 = clipX[0];
		int x1 = clipX[1];
		int x2 = clipX[2];
		int y0 = clipY[0];
		int y1 = clipY[1];
		int y2 = clipY[2];
		// clipping is raised only when an output point lies outside 0..width horizontally. With
		// fewer than three points, nothing is drawn.
		Rasterizer3D.clipping = false;
		if (count == 3) {
			if (x0 < 0 || x1 < 0 || x2 < 0 || x0 > Rasterizer3D.width || x1 > Rasterizer3D.width || x2 > Rasterizer3D.width) {
				Rasterizer3D.clipping = true;
			}

			if (faceTexture != null && faceTexture[face] != -1) {
				int texture = faceTexture[face] & 255;
				int texA = textureA[texture];
				int texB = textureB[texture];
				int texC = textureC[texture];
				// Texture coordinates come from the unclipped texture vertices, so clipping
				// changes only the screen outline.
				if (faceColorC[face] == -1) {
					Rasterizer3D.drawTexturedTriangle(y0, y1, y2, x0, x1, x2, faceColorA[face], faceColorA[face], faceColorA[face], viewX[texA], viewX[texB], viewX[texC], viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], faceTextureParam[face]);
				} else {
					Rasterizer3D.drawTexturedTriangle(y0, y1, y2, x0, x1, x2, clipColor[0], clipColor[1], clipColor[2], viewX[texA], viewX[texB], viewX[texC], viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], faceTextureParam[face]);
				}
			} else if (faceColorC[face] == -1) {
				Rasterizer3D.drawFlatTriangle(y0, y1, y2, x0, x1, x2, palette[faceColorA[face]]);
			} else {
				Rasterizer3D.drawGouraudTriangle(y0, y1, y2, x0, x1, x2, clipColor[0], clipColor[1], clipColor[2]);
			}
		}

		// Four points form the fan (0, 1, 2) and (0, 2, 3), which covers the clipped
		// quadrilateral.
		if (count == 4) {
			if (x0 < 0 || x1 < 0 || x2 < 0 || x0 > Rasterizer3D.width || x1 > Rasterizer3D.width || x2 > Rasterizer3D.width || clipX[3] < 0 || clipX[3] > Rasterizer3D.width) {
				Rasterizer3D.clipping = true;
			}

			if (faceTexture != null && faceTexture[face] != -1) {
				int texture = faceTexture[face] & 255;
				int texA = textureA[texture];
				int texB = textureB[texture];
				int texC = textureC[texture];
				short textureParam = faceTextureParam[face];
				if (faceColorC[face] == -1) {
					Rasterizer3D.drawTexturedTriangle(y0, y1, y2, x0, x1, x2, faceColorA[face], faceColorA[face], faceColorA[face], viewX[texA], viewX[texB], viewX[texC], viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], textureParam);
					Rasterizer3D.drawTexturedTriangle(y0, y2, clipY[3], x0, x2, clipX[3], faceColorA[face], faceColorA[face], faceColorA[face], viewX[texA], viewX[texB], viewX[texC], viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], textureParam);
				} else {
					Rasterizer3D.drawTexturedTriangle(y0, y1, y2, x0, x1, x2, clipColor[0], clipColor[1], clipColor[2], viewX[texA], viewX[texB], viewX[texC], viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], textureParam);
					Rasterizer3D.drawTexturedTriangle(y0, y2, clipY[3], x0, x2, clipX[3], clipColor[0], clipColor[2], clipColor[3], viewX[texA], viewX[texB], viewX[texC], viewY[texA], viewY[texB], viewY[texC], viewZ[texA], viewZ[texB], viewZ[texC], textureParam);
				}
			} else if (faceColorC[face] == -1) {
				int rgb = palette[faceColorA[face]];
				Rasterizer3D.drawFlatTriangle(y0, y1, y2, x0, x1, x2, rgb);
				Rasterizer3D.drawFlatTriangle(y0, y2, clipY[3], x0, x2, clipX[3], rgb);
			} else {
				Rasterizer3D.drawGouraudTriangle(y0, y1, y2, x0, x1, x2, clipColor[0], clipColor[1], clipColor[2]);
				Rasterizer3D.drawGouraudTriangle(y0, y2, clipY[3], x0, x2, clipX[3], clipColor[0], clipColor[2], clipColor[3]);
			}
		}

	}

	/**
	 * Culls the whole model using cylinder bounds, optionally hit tests its screen box against the
	 * mouse, projects every vertex with the model's own rotation and the camera yaw and pitch,
	 * then draws. Any failed test returns without drawing.
	 */
	@Override
	public void renderPart(int rotation, int pitchSin, int pitchCos, int yawSin, int yawCos, int x, int y, int z, int uid) {
		depthBucketSizes[0] = -1;
		if (boundsType != 1) {
			computeBounds();
		}

		// Rotates the model position by camera yaw, then pitch, to get the depth of its origin.
		int rotatedZ = z * yawCos - x * yawSin >> 16;
		int centerDepth = y * pitchSin + rotatedZ * pitchCos >> 16;
		int radiusDepth = radius * pitchCos >> 16;
		int farDepth = centerDepth + radiusDepth;
		// A farthest extent of 50 or less is entirely behind the near plane. A centre beyond 3500
		// is too far to draw.
		if (farDepth > 50 && centerDepth < 3500) {
			int rotatedX = z * yawSin + x * yawCos >> 16;
			int leftEdge = rotatedX - radius << 9;
			if (leftEdge / farDepth < Rasterizer3D.rightOffset) {
				int rightEdge = rotatedX + radius << 9;
				if (rightEdge / farDepth > Rasterizer3D.leftOffset) {
					int rotatedY = y * pitchCos - rotatedZ * pitchSin >> 16;
					int radiusHeight = radius * pitchSin >> 16;
					int bottomEdge = rotatedY + radiusHeight << 9;
					if (bottomEdge / farDepth > Rasterizer3D.topOffset) {
						// modelHeight holds the largest -y found by computeBounds, so the top edge
						// extends by the height above the origin.
						int topEdge = rotatedY - (radiusHeight + (modelHeight * pitchCos >> 16)) << 9;
						if (topEdge / farDepth < Rasterizer3D.bottomOffset) {
							int heightDepth = radiusDepth + (modelHeight * pitchSin >> 16);
							boolean nearClipped = false;
							boolean crossesNearPlane = false;
							// A possible nearest point at depth 50 or less means some faces may
							// need near clipping, which needs view coordinates.
							if (centerDepth - heightDepth <= 50) {
								crossesNearPlane = true;
							}

							boolean keepViewCoordinates = crossesNearPlane || textureCount > 0;
							boolean testFaces = false;
							// Hit testing runs only for a positive uid while enabled. The near
							// depth is clamped to 50 so the box is never divided by a tiny or
							// negative depth.
							if (uid > 0 && hitTestEnabled) {
								int nearDepth = centerDepth - radiusDepth;
								if (nearDepth <= 50) {
									nearDepth = 50;
								}

								int minScreenX;
								int maxScreenX;
								// Each box edge is divided by the depth that makes it widest,
								// which depends on the side of centre the model lies on.
								if (rotatedX > 0) {
									minScreenX = leftEdge / farDepth;
									maxScreenX = rightEdge / nearDepth;
								} else {
									maxScreenX = rightEdge / farDepth;
									minScreenX = leftEdge / nearDepth;
								}

								int minScreenY;
								int maxScreenY;
								if (rotatedY > 0) {
									minScreenY = topEdge / farDepth;
									maxScreenY = bottomEdge / nearDepth;
								} else {
									maxScreenY = bottomEdge / farDepth;
									minScreenY = topEdge / nearDepth;
								}

								int relativeX = mouseX - Rasterizer3D.centerX;
								int relativeY = mouseY - Rasterizer3D.centerY;
								if (relativeX > minScreenX && relativeX < maxScreenX && relativeY > minScreenY && relativeY < maxScreenY) {
									// Either the uid is recorded now, or drawFaces checks
									// individual faces against the mouse.
									if (hitFirstOnly) {
										hitFaces[hitCount++] = uid;
									} else {
										testFaces = true;
									}
								}
							}

							int centerX = Rasterizer3D.centerX;
							int centerY = Rasterizer3D.centerY;
							int sin = 0;
							int cos = 0;
							if (rotation != 0) {
								sin = sinTable[rotation];
								cos = cosTable[rotation];
							}

							for (int vertex = 0; vertex < vertexCount; ++vertex) {
								int vx = vertexX[vertex];
								int vy = vertexY[vertex];
								int vz = vertexZ[vertex];
								// The model's own rotation, about its vertical axis, happens
								// before the world offset and camera rotation.
								if (rotation != 0) {
									int rotated = vz * sin + vx * cos >> 16;
									vz = vz * cos - vx * sin >> 16;
									vx = rotated;
								}

								vx += x;
								vy += y;
								vz += z;
								int rotated = vz * yawSin + vx * yawCos >> 16;
								vz = vz * yawCos - vx * yawSin >> 16;
								vx = rotated;
								int projectedY = vy * pitchCos - vz * pitchSin >> 16;
								int depth = vy * pitchSin + vz * pitchCos >> 16;
								vertexDepth[vertex] = depth - centerDepth;
								// Vertices nearer than 50 are not projected. The -5000 marker and
								// the nearClipped flag send their faces through drawFace.
								if (depth >= 50) {
									screenX[vertex] = centerX + (vx << 9) / depth;
									screenY[vertex] = centerY + (projectedY << 9) / depth;
								} else {
									screenX[vertex] = -5000;
									nearClipped = true;
								}

								if (keepViewCoordinates) {
									viewX[vertex] = vx;
									viewY[vertex] = projectedY;
									viewZ[vertex] = depth;
								}
							}

							try {
								drawFaces(nearClipped, testFaces, uid);
							} catch (Exception exception) {
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Empty model. Its arrays stay null until filled, as copyGeometryInto does for copy targets.
	 */
	public Model() {
		vertexCount = 0;
		faceCount = 0;
	}

	/**
	 * Culls back faces and drops each surviving face into a bucket by average depth, then draws
	 * the buckets far to near. With face priorities, it draws priority lists instead, slotting
	 * priorities 10 and 11 in between them by depth. The caller must have filled the static
	 * screen, view and depth arrays for this model first.
	 */
	public void drawFaces(boolean nearClipped, boolean testFaces, int uid) {
		if (depthBucketCount < 1600) {
			for (int bucket = 0; bucket < depthBucketCount; ++bucket) {
				depthBucketSizes[bucket] = 0;
			}

			for (int face = 0; face < faceCount; ++face) {
				if (faceColorC[face] != -2) {
					int a = faceA[face];
					int b = faceB[face];
					int c = faceC[face];
					int xA = screenX[a];
					int xB = screenX[b];
					int xC = screenX[c];
					// The -5000 marker appears only when renderPart passes nearClipped, so the
					// other callers always take the screen-space path.
					if (nearClipped && (xA == -5000 || xB == -5000 || xC == -5000)) {
						int viewXA = viewX[a];
						int viewXB = viewX[b];
						int viewXC = viewX[c];
						int viewYA = viewY[a];
						int viewYB = viewY[b];
						int viewYC = viewY[c];
						int viewZA = viewZ[a];
						int viewZB = viewZ[b];
						int viewZC = viewZ[c];
						int dxAB = viewXA - viewXB;
						int dxCB = viewXC - viewXB;
						int dyAB = viewYA - viewYB;
						int dyCB = viewYC - viewYB;
						int dzAB = viewZA - viewZB;
						int dzCB = viewZC - viewZB;
						// back-face test in view space
						if (viewXB * (dyAB * dzCB - dzAB * dyCB) + viewYB * (dzAB * dxCB - dxAB * dzCB) + viewZB * (dxAB * dyCB - dyAB * dxCB) > 0) {
							// Faces with a vertex behind the plane skip faceClipped, because
							// drawFace decides clipping from its own output points.
							faceNearClipped[face] = true;
							int bucket = (vertexDepth[a] + vertexDepth[b] + vertexDepth[c]) / 3 + depthOffset;
							depthBuckets[bucket][depthBucketSizes[bucket]++] = face;
						}
					} else {
						// Only the first face whose box contains the mouse records the uid, since
						// testFaces is cleared. The test comes before culling, so back faces can
						// register.
						if (testFaces && boundsOverlap(mouseX, mouseY, screenY[a], screenY[b], screenY[c], xA, xB, xC)) {
							hitFaces[hitCount++] = uid;
							testFaces = false;
						}

						// Screen-space winding test, where only a positive cross product keeps the
						// face. Example: A (0, 0), B (10, 0), C (10, 10) gives -10 * 10 - 0 * 0 =
						// -100, so the face is culled. Zero-area faces are dropped too.
						if ((xA - xB) * (screenY[c] - screenY[b]) - (screenY[a] - screenY[b]) * (xC - xB) > 0) {
							faceNearClipped[face] = false;
							if (xA >= 0 && xB >= 0 && xC >= 0 && xA <= Rasterizer3D.width && xB <= Rasterizer3D.width && xC <= Rasterizer3D.width) {
								faceClipped[face] = false;
							} else {
								faceClipped[face] = true;
							}

							// Example: relative depths -3, 0 and 6 average to 1, giving bucket
							// depthOffset + 1.
							int bucket = (vertexDepth[a] + vertexDepth[b] + vertexDepth[c]) / 3 + depthOffset;
							depthBuckets[bucket][depthBucketSizes[bucket]++] = face;
						}
					}
				}
			}

			if (facePriority == null) {
				// Higher bucket indices are deeper, so scanning downward paints far faces first
				// and lets near faces cover them.
				for (int depth = depthBucketCount - 1; depth >= 0; --depth) {
					int size = depthBucketSizes[depth];
					if (size > 0) {
						int[] bucket = depthBuckets[depth];

						for (int index = 0; index < size; ++index) {
							drawFaceDirect(bucket[index]);
						}
					}
				}

			} else {
				// Priorities run from 0 to 11. The sums and counts are reset before each draw.
				for (int priority = 0; priority < 12; ++priority) {
					priorityCounts[priority] = 0;
					prioritySums[priority] = 0;
				}

				for (int depth = depthBucketCount - 1; depth >= 0; --depth) {
					int size = depthBucketSizes[depth];
					if (size > 0) {
						int[] bucket = depthBuckets[depth];

						for (int index = 0; index < size; ++index) {
							int face = bucket[index];
							byte priority = facePriority[face];
							// Faces arrive in far-to-near order, so each priority list is already
							// depth sorted.
							int slot = priorityCounts[priority]++;
							priorityBuckets[priority][slot] = face;
							// Priorities below 10 only feed depth averages. Priorities 10 and 11
							// keep each face's depth for interleaving.
							if (priority < 10) {
								prioritySums[priority] += depth;
							} else if (priority == 10) {
								priority10Depths[slot] = depth;
							} else {
								priority11Depths[slot] = depth;
							}
						}
					}
				}

				// Example: priority 1 faces at depths 10 and 20 plus one priority 2 face at 30
				// give (30 + 30) / 3 = 20.
				int averageDepth12 = 0;
				if (priorityCounts[1] > 0 || priorityCounts[2] > 0) {
					averageDepth12 = (prioritySums[1] + prioritySums[2]) / (priorityCounts[1] + priorityCounts[2]);
				}

				int averageDepth34 = 0;
				if (priorityCounts[3] > 0 || priorityCounts[4] > 0) {
					averageDepth34 = (prioritySums[3] + prioritySums[4]) / (priorityCounts[3] + priorityCounts[4]);
				}

				int averageDepth68 = 0;
				if (priorityCounts[6] > 0 || priorityCounts[8] > 0) {
					averageDepth68 = (prioritySums[6] + prioritySums[8]) / (priorityCounts[6] + priorityCounts[8]);
				}

				// faces of priority 10 and 11 are interleaved with the lower priorities by depth
				int index = 0;
				int size = priorityCounts[10];
				int[] faces = priorityBuckets[10];
				int[] depths = priority10Depths;
				// With no priority 10 faces, interleaving starts directly on priority 11.
				if (index == size) {
					index = 0;
					size = priorityCounts[11];
					faces = priorityBuckets[11];
					depths = priority11Depths;
				}

				int nextDepth;
				if (index < size) {
					nextDepth = depths[index];
				} else {
					// -1000 lies below every bucket depth, so it stops each interleaving loop once
					// both lists are used up.
					nextDepth = -1000;
				}

				for (int priority = 0; priority < 10; ++priority) {
					// Before priority 0, any 10/11 faces deeper than the average of priorities 1
					// and 2 are drawn. Before 3 the threshold is the average of 3 and 4, before 5
					// the average of 6 and 8, and whatever remains is drawn after priority 9.
					while (priority == 0 && nextDepth > averageDepth12) {
						drawFaceDirect(faces[index++]);
						// The priority 10 list gives way to the 11 list once exhausted. Checking
						// the current list stops it from switching a second time.
						if (index == size && faces != priorityBuckets[11]) {
							index = 0;
							size = priorityCounts[11];
							faces = priorityBuckets[11];
							depths = priority11Depths;
						}

						if (index < size) {
							nextDepth = depths[index];
						} else {
							nextDepth = -1000;
						}
					}

					while (priority == 3 && nextDepth > averageDepth34) {
						drawFaceDirect(faces[index++]);
						if (index == size && faces != priorityBuckets[11]) {
							index = 0;
							size = priorityCounts[11];
							faces = priorityBuckets[11];
							depths = priority11Depths;
						}

						if (index < size) {
							nextDepth = depths[index];
						} else {
							nextDepth = -1000;
						}
					}

					while (priority == 5 && nextDepth > averageDepth68) {
						drawFaceDirect(faces[index++]);
						if (index == size && faces != priorityBuckets[11]) {
							index = 0;
							size = priorityCounts[11];
							faces = priorityBuckets[11];
							depths = priority11Depths;
						}

						if (index < size) {
							nextDepth = depths[index];
						} else {
							nextDepth = -1000;
						}
					}

					// Each lower priority list is drawn whole, in its stored far-to-near order.
					int priorityCount = priorityCounts[priority];
					int[] priorityFaces = priorityBuckets[priority];

					for (int member = 0; member < priorityCount; ++member) {
						drawFaceDirect(priorityFaces[member]);
					}
				}

				// Remaining 10/11 faces are nearer than every threshold and are drawn last, on
				// top.
				while (nextDepth != -1000) {
					drawFaceDirect(faces[index++]);
					if (index == size && faces != priorityBuckets[11]) {
						index = 0;
						faces = priorityBuckets[11];
						size = priorityCounts[11];
						depths = priority11Depths;
					}

					if (index < size) {
						nextDepth = depths[index];
					} else {
						nextDepth = -1000;
					}
				}

			}
		}
	}

	/**
	 * Forces cylinder bounds. If sphere bounds were current, they are rebuilt as cylinder bounds,
	 * replacing radius.
	 */
	public int getRadius() {
		computeBounds();
		return radius;
	}

	/**
	 * boundsType 1 means cylinder bounds about the Y axis: radius uses x and z only. depthOffset
	 * reaches the highest point and the bucket count adds the lowest. For example, radius 3 with
	 * modelHeight 4 gives an offset of 5, and maxY 0 gives 5 + 3 = 8 buckets.
	 */
	public void computeBounds() {
		if (boundsType != 1) {
			boundsType = 1;
			modelHeight = 0;
			maxY = 0;
			radius = 0;

			for (int vertex = 0; vertex < vertexCount; ++vertex) {
				int x = vertexX[vertex];
				int y = vertexY[vertex];
				int z = vertexZ[vertex];
				if (-y > modelHeight) {
					modelHeight = -y;
				}

				if (y > maxY) {
					maxY = y;
				}

				// Only horizontal distance counts, so rotation about the vertical axis, as in
				// renderPart, never moves a vertex outside the radius.
				int distance = x * x + z * z;
				if (distance > radius) {
					radius = distance;
				}
			}

			radius = (int) (Math.sqrt(radius) + 0.99D);
			depthOffset = (int) (Math.sqrt(radius * radius + modelHeight * modelHeight) + 0.99D);
			depthBucketCount = depthOffset + (int) (Math.sqrt(radius * radius + maxY * maxY) + 0.99D);
		}
	}

	/**
	 * Vertex positions are copied element by element into target arrays of at least vertexCount +
	 * 100 entries. All other arrays are assigned by reference. alphaBuffer must hold faceCount
	 * bytes when shareAlpha is false.
	 */
	public Model copyGeometryInto(boolean shareAlpha, Model target, byte[] alphaBuffer) {
		target.vertexCount = vertexCount;
		target.faceCount = faceCount;
		target.textureCount = textureCount;
		// Only vertexX is checked because the three position arrays are always grown together.
		// Arrays are never shrunk, so they may be longer than vertexCount.
		if (target.vertexX == null || target.vertexX.length < vertexCount) {
			target.vertexX = new int[vertexCount + 100];
			target.vertexY = new int[vertexCount + 100];
			target.vertexZ = new int[vertexCount + 100];
		}

		for (int vertex = 0; vertex < vertexCount; ++vertex) {
			target.vertexX[vertex] = vertexX[vertex];
			target.vertexY[vertex] = vertexY[vertex];
			target.vertexZ[vertex] = vertexZ[vertex];
		}

		// With a shared alpha array, type 5 transforms on the copy also change this model's alpha.
		if (shareAlpha) {
			target.faceAlpha = faceAlpha;
		} else {
			target.faceAlpha = alphaBuffer;
			if (faceAlpha == null) {
				for (int face = 0; face < faceCount; ++face) {
					target.faceAlpha[face] = 0;
				}
			} else {
				for (int face = 0; face < faceCount; ++face) {
					target.faceAlpha[face] = faceAlpha[face];
				}
			}
		}

		target.faceA = faceA;
		target.faceB = faceB;
		target.faceC = faceC;
		target.faceColorA = faceColorA;
		target.faceColorB = faceColorB;
		target.faceColorC = faceColorC;
		target.facePriority = facePriority;
		target.faceTexture = faceTexture;
		target.faceTextureParam = faceTextureParam;
		target.defaultPriority = defaultPriority;
		target.textureA = textureA;
		target.textureB = textureB;
		target.textureC = textureC;
		target.labelGroups = labelGroups;
		target.alphaGroups = alphaGroups;
		target.hitFirstOnly = hitFirstOnly;
		// The copy's bounds are stale and are rebuilt before use.
		target.boundsType = 0;
		return target;
	}

	static {
		// These sizes are fixed capacity limits per draw: 4096 vertices and faces, 1600 depth
		// buckets of 512, 2000 faces per priority, 1000 hits and 10 clipped points. The sin, cos,
		// palette and reciprocal tables are taken from Rasterizer3D when this class is first
		// initialised.
		scratchModel = new Model();
		priorityCounts = new int[12];
		hitTestEnabled = false;
		vertexDepth = new int[4096];
		palette = Rasterizer3D.palette;
		mouseX = 0;
		clipRatio = Rasterizer3D.reciprocalLarge;
		mouseY = 0;
		depthBuckets = new int[1600][512];
		depthBucketSizes = new int[1600];
		sinTable = Rasterizer3D.sinTable;
		clipY = new int[10];
		viewX = new int[4096];
		clipX = new int[10];
		priority10Depths = new int[2000];
		screenX = new int[4096];
		viewZ = new int[4096];
		prioritySums = new int[12];
		priority11Depths = new int[2000];
		scratchAlpha = new byte[1];
		hitCount = 0;
		clipColor = new int[10];
		screenY = new int[4096];
		faceClipped = new boolean[4096];
		faceNearClipped = new boolean[4096];
		priorityBuckets = new int[12][2000];
		viewY = new int[4096];
		cosTable = Rasterizer3D.cosTable;
		hitFaces = new int[1000];
	}
}
