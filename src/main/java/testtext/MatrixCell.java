/*
 * Plain data holder for a matrix cell's indices, extents and offset, with no methods.
 */
package testtext;

class MatrixCell {
  int i, j, minIndex;
  float width, descent, ascent, minX;
}
