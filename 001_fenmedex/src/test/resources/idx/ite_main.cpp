// Posts absv of ite.idx on both branches of its if ... else and prints Y after propagation.
#include "ite.hh"
#include <iostream>

struct S : Space {
  S(void) {}
  S(S& s) : Space(s) {}
  Space* copy(void) { return new S(*this); }
};

int main(void) {
  S s;
  IntVar x(s, 2, 4), y(s, -5, 9), u(s, -3, -1), w(s, -5, 5);
  absv(s, x, y);
  absv(s, u, w);
  s.status();
  std::cout << y << " " << w << std::endl;
}
