/*
 * A 2x2 matrix in 12-bit fixed point, where 4096 is one unit. setRotation fills it from the degree
 * tables in MathTables, and transform multiplies a vector by it. invert builds the matrix that
 * turns a given direction onto +Y. invert works through a single static scratch vector shared by
 * all instances.
 */
package dormerix.track;

final class Matrix2
{
  private long m00;
  private long m10;
  private long m01;
  private long m11;
  private static FixedVector2 scratch = new FixedVector2();
  
  public final void transform(FixedVector2 inputVector, FixedVector2 outputVector)
  {
    // Each product carries two 12-bit scales, so dividing by 4096 brings the result back to one.
    outputVector.x = ((inputVector.x * this.m00 + inputVector.y * this.m01) / 4096L);
    
    outputVector.y = ((inputVector.x * this.m10 + inputVector.y * this.m11) / 4096L);
  }
  
  
  public final void setRotation(long angle)
  {
    // The angle is in degrees with 12 fractional bits, and the division truncates it to whole
    // degrees. There is only one correction in each direction, so the angle must lie in -360..719;
    // for example, 370 degrees becomes table index 10.
    int angInt = (int)(angle / 4096L);
    if (angInt >= 360) {
      angInt -= 360;
    }
    if (angInt < 0) {
      angInt += 360;
    }
    this.m00 = MathTables.cosTable[angInt];
    this.m01 = -MathTables.sinTable[angInt];
    this.m10 = MathTables.sinTable[angInt];
    this.m11 = MathTables.cosTable[angInt];
  }
  
  public static void invert(FixedVector2 inputVector, Matrix2 outputMatrix)
  {
    scratch.x = inputVector.x;
    scratch.y = inputVector.y;
    // A vector too short to normalize has no direction; it is taken as +Y, which gives the identity.
    if (scratch.normalize() == 0L) {
      scratch.x = 0L;
      scratch.y = 4096L;
    }
    // With no x component the matrix is a pure scale by 4096 / y. For y = 4096 it is the identity,
    // and for y = -4096 it negates both axes, which also maps the vector onto +Y.
    if (scratch.x == 0L)
    {
      outputMatrix.m00 = (16777216L / scratch.y);
      outputMatrix.m01 = 0L;
      outputMatrix.m10 = 0L;
      outputMatrix.m11 = (16777216L / scratch.y);
      return;
    }
    // det is x² + y² in 12-bit form. The rows (y, -x) and (x, y), divided by det, send (x, y) to
    // (0, about 4096), which turns the direction onto +Y.
    long det = (scratch.x * scratch.x + scratch.y * scratch.y) / 4096L;
    

    outputMatrix.m00 = (4096L * scratch.y / det);
    outputMatrix.m01 = (4096L * -scratch.x / det);
    
    outputMatrix.m10 = (4096L * scratch.x / det);
    outputMatrix.m11 = (4096L * scratch.y / det);
  }
}
