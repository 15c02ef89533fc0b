class Matrix3D{
  /******************************************
   3D rotation for an orthographic view: x to the right, y up on the screen,
   the third value the depth toward the viewer; angles in degrees
  ******************************************/
  private double m[][];

  Matrix3D(){ unit();}
  void unit(){ m= new double[][] {{1,0,0}, {0,1,0}, {0,0,1}};}
  void xrot(double a){ rot(1, 2, a);}     //turn about the screen's X axis
  void yrot(double a){ rot(0, 2, a);}     //turn about the screen's Y axis
  /**
   * Each call turns the view as m already holds it, so the order of xrot and yrot calls matters.
   */
  private void rot(int a, int b, double deg){  //rows a, b turned after what m holds
    double c= Math.cos(Math.toRadians(deg)), s= Math.sin(Math.toRadians(deg));
    for(int j=0; j<3; j++){
      double ma= m[a][j], mb= m[b][j];
      m[a][j]= ma*c + mb*s; m[b][j]= mb*c - ma*s;
    }
  }
  void mult(Matrix3D r){                  //r applied after this
    double p[][]= new double[3][3];
    for(int i=0; i<3; i++) for(int j=0; j<3; j++)
      for(int k=0; k<3; k++) p[i][j]+= r.m[i][k]*m[k][j];
    m= p;
  }
  private int row(int i, double x, double y, double z){
    return (int) Math.round(m[i][0]*x + m[i][1]*y + m[i][2]*z);
  }
  /**
   * tv takes 3n ints: screen x, screen y, depth.
   */
  void transform(double v[], int tv[], int n){   //n points, 3 values each
    for(int i=0; i<3*n; i+=3)
      for(int k=0; k<3; k++) tv[i+k]= row(k, v[i], v[i+1], v[i+2]);
  }
  void transform(double v[], int tv[]){ transform(v[0], v[1], v[2], tv);}
  /**
   * Writes screen x and y only; depth is not computed.
   */
  void transform(double x, double y, double z, int tv[]){
    tv[0]= row(0, x, y, z); tv[1]= row(1, x, y, z);
  }
  void transform(int xc, int yc, double v[], int px[], int py[], int n){
    window(xc, yc, v, px, py, n, 1);
  }
  void transform2(int xc, int yc, double v[], int px[], int py[], int n){ //on the Z-X plane
    window(xc, yc, v, px, py, n, 0);
  }
  /**
   * yc minus screen y because AWT pixel rows grow downward; a ky of 0 drops v's y component.
   */
  private void window(int xc, int yc, double v[], int px[], int py[], int n, double ky){
    for(int i=0; i<n; i++){
      px[i]= xc + row(0, v[3*i], ky*v[3*i+1], v[3*i+2]);
      py[i]= yc - row(1, v[3*i], ky*v[3*i+1], v[3*i+2]);
    }
  }
  void invert(int x, int y, double v[], double scale, int zeroAxis){
    //v over scale projects to (x, y), with v[zeroAxis-1]= 0
    int k= zeroAxis-1, i= (k+1)%3, j= (k+2)%3;
    // Cramer's rule on rows 0 and 1, with zeroAxis 1 to 3; e.g. 2 solves for z and x. det is 0
    // when that plane is seen edge-on.
    double det= m[0][i]*m[1][j] - m[0][j]*m[1][i];
    v[k]= 0;
    v[i]= scale*(x*m[1][j] - y*m[0][j])/det;
    v[j]= scale*(y*m[0][i] - x*m[1][i])/det;
  }
}
