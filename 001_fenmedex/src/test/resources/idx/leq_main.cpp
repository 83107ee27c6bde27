// Posts the constraints of leq.idx on small domains and prints them after propagation.
#include "leq.hh"
#include <iostream>

struct S : Space {
  S(void) {}
  S(S& s) : Space(s) {}
  Space* copy(void) { return new S(*this); }
};

int main(void) {
  for (IntPropLevel ipl : {IPL_BND, IPL_DOM}) {
    S s;
    IntVar x(s, IntSet({1, 3, 5})), y(s, 1, 3);
    eq(s, x, y, ipl);
    IntVarArgs a({IntVar(s, 0, 5), IntVar(s, 2, 4)});
    IntVar m(s, 0, 3);
    leq(s, a, m);
    s.status();
    std::cout << x << " " << y << " " << a << " " << m << std::endl;
  }
}
